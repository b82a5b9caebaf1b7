/*
 * Builds the login event from the login type, brand, outcome state and an optional numeric error
 * code. These values are copied into a LoginProperty that replaces the default property, so
 * getProperty can cast to it.
 */
package com.prirero.android.utils.analytics.events;

import com.prirero.android.models.ActivationInfo;
import com.prirero.android.utils.analytics.properties.LoginProperty;

/*
  Defines information which application posted to Analytic provider in the time of successfully or failed user Login.
 */

public class LoginEvent extends Event implements AnalyticEvent {

    private static final String LOGIN_EVENT = "login_evt";

    /**
     * Delegates with a null error code, for outcomes that have none.
     */
    public LoginEvent(ActivationInfo.Type type, String brand, LoginProperty.State error){
        this(type, brand, error, null);
    }

    public LoginEvent(ActivationInfo.Type type, String brand, LoginProperty.State error, Integer errorCode) {
        super(LOGIN_EVENT);
        initProperty(type, brand, error, errorCode);
    }

    private void initProperty(ActivationInfo.Type type, String brand, LoginProperty.State error, Integer errorCode) {
        LoginProperty loginProperty = new LoginProperty();
        loginProperty.setType(type);
        loginProperty.setBrand(brand);
        // The parameter named error carries the outcome State, such as Ok or Ko, not a message.
        loginProperty.setState(error);
        loginProperty.setErrorCode(errorCode);
        super.setProperty(loginProperty);
    }

    @Override
    public LoginProperty getProperty() {
        return (LoginProperty) super.getProperty();
    }
}
