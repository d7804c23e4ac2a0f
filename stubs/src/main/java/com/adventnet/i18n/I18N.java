// Stand-in for the host server's I18N: messages from the module's SensorsMessages.properties,
// formatted with the arguments; an unknown key is itself the message.
package com.adventnet.i18n;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class I18N {
    private static final ResourceBundle MESSAGES = ResourceBundle.getBundle("SensorsMessages");

    public static String getMsg(String key, Object... args) {
        String message = MESSAGES.containsKey(key) ? MESSAGES.getString(key) : key;
        return args.length == 0 ? message : MessageFormat.format(message, args);
    }
}
