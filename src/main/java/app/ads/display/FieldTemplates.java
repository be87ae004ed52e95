/*
 * Holds the JSON field layouts for the account, card and note kinds. Each array entry is an object
 * with a name, an empty value, a password flag that marks the field as secret, and a multiline
 * flag. The templates are mutable public statics, so reassigning one changes what every later
 * getter call returns.
 */
package app.ads.display;

public final class FieldTemplates {
    public static String accountTemplate;

    public static final FieldTemplates INSTANCE = new FieldTemplates();
    public static String noteTemplate = "[{\"name\": \"Description\",\"value\": \"\", \"password\":false, \"multiline\":true}]";
    public static String cardTemplate = "[{\"name\": \"Card No\",\"value\": \"\", \"password\":false, \"multiline\":false}, {\"name\": \"Expiry Date\",\"value\": \"\", \"password\":false, \"multiline\":false}, {\"name\": \"CVS\",\"value\": \"\", \"password\":true, \"multiline\":false}, {\"name\": \"Additional notes\",\"value\": \"\", \"password\":false, \"multiline\":true}]";

    static {
        accountTemplate = "[{\"name\": \"Username\",\"value\": \"\", \"password\":false, \"multiline\":false}, {\"name\": \"Password\",\"value\": \"\", \"password\":true, \"multiline\":false}, {\"name\": \"Additional notes\",\"value\": \"\", \"password\":false, \"multiline\":true}]";
    }

    private FieldTemplates() {
    }

    public final String getAccountTemplate() {
        return accountTemplate;
    }

    public final String getNoteTemplate() {
        return noteTemplate;
    }

    public final String getCardTemplate() {
        return cardTemplate;
    }
}
