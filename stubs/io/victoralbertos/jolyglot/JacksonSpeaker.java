// A stand-in for Jolyglot's Jackson adapter (io.victoralbertos.jolyglot), which is not served: the
// JSON writer and reader that the reactive cache persists its values with.
package io.victoralbertos.jolyglot;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class JacksonSpeaker {
    private final ObjectMapper mapper;

    public JacksonSpeaker(ObjectMapper mapper) {
        this.mapper = mapper;
    }

    public JacksonSpeaker() {
        this(new ObjectMapper());
    }

    public String toJson(Object src) throws IOException {
        return mapper.writeValueAsString(src);
    }

    public JsonNode toTree(Object src) {
        return mapper.valueToTree(src);
    }

    public JsonNode readTree(String json) throws IOException {
        return mapper.readTree(json);
    }

    public <T> T fromTree(JsonNode node, Class<T> type) throws IOException {
        return mapper.treeToValue(node, type);
    }
}
