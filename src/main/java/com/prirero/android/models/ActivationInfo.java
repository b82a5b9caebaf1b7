/*
 * Describes the activation screens as read from JSON: a list of page descriptions
 * (ActivationType), each with its texts, form fields and a type string, plus footer actions,
 * localisation data and app-wide flags. Raw type strings are kept as given and mapped to enums on
 * demand by each class's getType. That lookup is linear and falls back to an Unknown constant for
 * unmatched or null text. The Type enum pairs each page type with the fragment class that renders
 * it. Every class implements Serializable, so an instance can be serialized whole as long as the
 * runtime list and map contents are serializable too.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.activation.accountlogin.landing.ActivationAccountLoginLandingFragment;
import com.prirero.android.activation.activationpage.ActivationPageFragment;
import com.prirero.android.activation.emaillogin.main.ActivationEmailFragment;
import com.prirero.android.activation.eventlogin.ActivationEventLoginFragment;
import com.prirero.android.activation.publiclogin.ActivationPublicLoginFragment;
import com.prirero.android.activation.singlesignon.ActivationSsoFragment;
import com.prirero.android.activation.thirdpartylogin.ActivationThirdPartyLoginFragment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class ActivationInfo implements Serializable {

    /**
     * Maps a page's type string to the fragment class that shows it. Some ids share a class:
     * PublicLogin and PublicApp both use ActivationPublicLoginFragment, and Standard and Unknown
     * both use ActivationEmailFragment, so an unrecognised type is shown like a standard one.
     */
    public enum Type implements Serializable {
        Standard("standard", ActivationEmailFragment.class),
        ThirdPartyLogin("third_party_login", ActivationThirdPartyLoginFragment.class),
        PublicLogin("public_login", ActivationPublicLoginFragment.class),
        Sso("sso", ActivationSsoFragment.class),
        AccountLogin("account_login", ActivationAccountLoginLandingFragment.class),
        StandardPlus("standard_plus", ActivationEventLoginFragment.class),
        PublicApp("public_app", ActivationPublicLoginFragment.class),

        /**
         * Fallback returned by fromString; its id "unknown" also matches literally.
         */
        Unknown("unknown", ActivationEmailFragment.class);

        public String id;
        public Class<? extends ActivationPageFragment> activationPageFragmentClass;

        Type(String id, Class<? extends ActivationPageFragment> activationPageFragmentClass) {
            this.id = id;
            this.activationPageFragmentClass = activationPageFragmentClass;
        }

        /**
         * Compares against type.id, not the constant name, so "third_party_login" gives
         * ThirdPartyLogin while "ThirdPartyLogin" gives Unknown. Matching is case-sensitive, and
         * null text never equals an id, so null returns Unknown instead of throwing.
         */
        public static Type fromString(String text) {
            for (Type type : Type.values()) {
                if (type.id.equals(text)) {
                    return type;
                }
            }
            return Unknown;
        }
    }
    
    /**
     * One option with an identifier and its display text; entries of Field.values.
     */
    public static class Value implements Serializable {
        @JsonProperty("identifier")
        public String identifier;

        @JsonProperty("text")
        public String text;
    }

    /**
     * One form input of a page, typed by a raw string and sorted by its order value.
     */
    public static class Field implements Serializable, Comparable<Field> {
        public enum FieldType implements Serializable {
            Textfield("textfield"),
            Number("number"),
            Password("password"),
            Email("email"),
            Select("select"),
            Unknown("unknown");

            public String id;

            FieldType(String id) {
                this.id = id;
            }

            /**
             * Same lookup as Type.fromString: an exact, case-sensitive match on id, and Unknown
             * otherwise.
             */
            public static FieldType fromString(String text) {
                for (FieldType fieldType : FieldType.values()) {
                    if (fieldType.id.equals(text)) {
                        return fieldType;
                    }
                }
                return Unknown;
            }
        }

        @JsonProperty("type")
        public String type;

        /**
         * Stays as empty text when the JSON has no "label" key; placeholder below works the same
         * way.
         */
        @JsonProperty("label")
        public String label = "";

        /**
         * Sort key used by compareTo; a missing key leaves it at 0.
         */
        @JsonProperty("order")
        public int order;

        @JsonProperty("optional")
        public boolean optional;

        @JsonProperty("placeholder")
        public String placeholder = "";

        /**
         * Null when the JSON has no "values" key, since no default list is set.
         */
        @JsonProperty("values")
        public List<Value> values;

        public Field.FieldType getType() {
            return Field.FieldType.fromString(type);
        }

        @Override
        public int compareTo(Field other) {
            // Sorts ascending by order, so orders 3 and 1 give a positive result and the field
            // with 1 comes first. Integer.compare cannot overflow the way subtracting two ints
            // can, and equal orders compare as 0.
            return Integer.compare(order, other.order);
        }
    }

    /**
     * A footer action described by a raw type string plus title, url, email, subject, body and
     * error texts; getType maps the string to FooterType.
     */
    public static class Footer implements Serializable {
        public enum FooterType implements Serializable {
            Email("email"),
            Url("url"),
            Unknown("unknown");

            public String id;

            FooterType(String id) {
                this.id = id;
            }

            /**
             * Case-sensitive match on id, with Unknown for anything else, including null.
             */
            public static Footer.FooterType fromString(String text) {
                for (Footer.FooterType footerType : Footer.FooterType.values()) {
                    if (footerType.id.equals(text)) {
                        return footerType;
                    }
                }
                return Unknown;
            }
        }

        @JsonProperty("type")
        public String type;

        @JsonProperty("title")
        public String title;

        @JsonProperty("url")
        public String url;

        @JsonProperty("email")
        public String email;

        @JsonProperty("subject")
        public String subject;

        @JsonProperty("body")
        public String body;

        @JsonProperty("error")
        public String error;

        public Footer.FooterType getType() {
            return Footer.FooterType.fromString(type);
        }
    }

    /**
     * One activation page: its type string, endpoint, form definition and the display texts its
     * screens may use. Most text fields are null when the JSON omits them; only form and paxField
     * start non-null.
     */
    public static class ActivationType implements Serializable {
        @JsonProperty("type")
        public String type;

        @JsonProperty("endpoint")
        public String endpoint;

        @JsonProperty("title")
        public String title;

        @JsonProperty("text")
        public String text;

        /**
         * Starts empty, so a page without "form" yields an empty map rather than null. HashMap
         * iteration order is not defined, so display order has to come from sorting the Field
         * values with compareTo.
         */
        @JsonProperty("form")
        public HashMap<String, Field> form = new HashMap<>();

        @JsonProperty("placeholder")
        public String placeholder;

        @JsonProperty("form_title")
        public String formTitle;

        @JsonProperty("hint_password_key")
        public String hintPasswordKey;

        @JsonProperty("hint")
        public String hint;

        /**
         * Starts as "" so a page without "pax_field" yields empty text rather than null.
         */
        @JsonProperty("pax_field")
        public String paxField = "";

        @JsonProperty("pax_field_label")
        public String paxFieldLabel;
        
        @JsonProperty("sign_up_button_title")
        public String signUpButtonTitle;

        @JsonProperty("confirmation_title")
        public String confirmationTitle;

        @JsonProperty("confirmation_text")
        public String confirmationText; 

        @JsonProperty("confirmation_button")
        public String confirmationButton;

        @JsonProperty("manual_login")
        public String manualLogin;

        @JsonProperty("confirmation_secondary_text")
        public String confirmationSecondaryText;

        @JsonProperty("confirmation_secondary_button_title")
        public String confirmationSecondaryButtonTitle;

        @JsonProperty("signin_description")
        public String signInDescription;

        @JsonProperty("signup_confirmation_label")
        public String signupConfirmationLabel;

        @JsonProperty("confirmation_open_email_button")
        public String confirmationOpenEmailButton;

        @JsonProperty("sign_up")
        public String signUp;

        @JsonProperty("sign_up_confirmation_title")
        public String signUpConfirmationTitle;

        @JsonProperty("sign_up_confirmation_text")
        public String signUpConfirmationText; 

        @JsonProperty("sign_up_confirmation_open_email_button")
        public String signUpConfirmationOpenEmailButton;

        @JsonProperty("sign_up_confirmation_secondary_text")
        public String signUpConfirmationSecondaryText;

        @JsonProperty("sign_up_confirmation_secondary_button_title")
        public String signUpConfirmationSecondaryButtonTitle;

        @JsonProperty("sign_in")
        public String signIn;

        @JsonProperty("password_reset_confirmation_title")
        public String passwordResetConfirmationTitle;

        @JsonProperty("password_reset_confirmation_text")
        public String passwordResetConfirmationText; 

        @JsonProperty("password_reset_confirmation_open_email_button")
        public String passwordResetConfirmationOpenEmailButton;

        @JsonProperty("password_reset_confirmation_secondary_text")
        public String passwordResetConfirmationSecondaryText;

        @JsonProperty("password_reset_confirmation_secondary_button_title")
        public String passwordResetConfirmationSecondaryButtonTitle;

        @JsonProperty("email_label")
        public String emailLabel;

        @JsonProperty("email_placeholder")
        public String emailPlaceholder;

        @JsonProperty("password_label")
        public String passwordLabel;

        @JsonProperty("password_placeholder")
        public String passwordPlaceholder;

        @JsonProperty("confirm_password_label")
        public String confirmPasswordLabel;

        @JsonProperty("forgotten_password_label")
        public String forgottenPasswordLabel;

        @JsonProperty("forgotten_password_description")
        public String forgottenPasswordDescription;

        @JsonProperty("login_button_title")
        public String loginButtonTitle;

        @JsonProperty("signup_description")
        public String signUpDescription;

        /**
         * "continue" is a Java keyword, so the JSON key is bound to a differently named field
         * through the annotation.
         */
        @JsonProperty("continue")
        public String continueLabel;

        @JsonProperty("activation_button_title")
        public String activationButtonTitle;

        @JsonProperty("activation_list_title")
        public String activationListTitle;

        @JsonProperty("account_login_wrong_password")
        public String accountLoginWrongPassword;

        @JsonProperty("email_description")
        public String emailDescription;

        @JsonProperty("email_resend_dialog_title")
        public String emailResendDialogTitle;

        @JsonProperty("email_resend_dialog_message")
        public String emailResendDialogMessage;

        @JsonProperty("send_activation_email_button_description")
        public String resendActivationDescription;

        @JsonProperty("send_activation_email_button_title")
        public String resendActivationLabel;

        @JsonProperty("magic_link_title")
        public String magicLinkTitle;

        @JsonProperty("send_activation_confirmation_description")
        public String resendActivationConfirmationDescription;

        /**
         * This flag and requireLegalConsent default to false when their keys are absent.
         */
        @JsonProperty("legacy_mode")
        public boolean legacyMode;

        @JsonProperty("require_legal_consent")
        public boolean requireLegalConsent;

        public Type getType() {
            // Resolved from the raw string on every call; the fragment for the page is then
            // getType().activationPageFragmentClass.
            return Type.fromString(type);
        }
    }

    /**
     * App-wide settings follow; the booleans default to false and the object fields to null when
     * absent.
     */
    @JsonProperty("public_app")
    public boolean publicApp;

    @JsonProperty("public_app_init_url")
    public String publicAppUrl;

    /**
     * Page descriptions in JSON array order; null if "pages" is missing.
     */
    @JsonProperty("pages")
    public List<ActivationType> pages;

    /**
     * Untyped localisation data; the values keep whatever types the JSON parser produced.
     */
    @JsonProperty("i18n")
    public Map<String, Object> i18n;

    @JsonProperty("left_footer_action")
    public Footer leftFooter;

    @JsonProperty("right_footer_action")
    public Footer rightFooter;

    @JsonProperty("universal_app_mode")
    public boolean universalAppMode;

    @JsonProperty("show_foss")
    public boolean showFoss;
}
