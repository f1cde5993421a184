/*
 * Static string helpers for message formatting through MessageFormatter, joining words into
 * capitalized CamelCase, random uppercase alphanumerics, delimiter joining and CamelCase to
 * snake_case conversion. snakeCase builds on camelCase, which builds on capitalize and its blank
 * test.
 */
package com.ralrevan.common.text;

import com.ralrevan.common.log.MessageFormatter;

import java.util.Random;

public class ComTextUtils {

    public static String format(String message, Object... args) {
        return MessageFormatter.arrayFormat(message, args).message;
    }

    public static String camelCase(String input, String regex) {
        // String.split drops trailing empty parts, and capitalize turns any inner empty part into
        // "", so camelCase("my user_id", " ") gives "MyUser_id".
        String[] parts = input.split(regex);
        StringBuilder camelCaseString = new StringBuilder();
        for (String part : parts) {
            camelCaseString.append(capitalize(part));
        }
        return camelCaseString.toString();
    }

    public static String capitalize(String input) {
        if (isEmptyOrWhitespace(input)) {
            return "";
        } else {
            // Every letter after the first is lowercased, so capitalize("hELLO") gives "Hello".
            return Character.toUpperCase(input.charAt(0)) +
                    input.substring(1).toLowerCase();
        }
    }

    public static String generateRandomAlphanumerics(int len) {
        final String set = "0123456789" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        Random rnd = new Random();
        // Each of the len characters is drawn uniformly from the 36 symbols. A len of 0 gives "",
        // and a negative len throws here from the builder's capacity.
        StringBuilder buf = new StringBuilder(len);

        for (int i = 0; i < len; ++i) {
            buf.append(set.charAt(rnd.nextInt(set.length())));
        }
        return buf.toString();
    }

    public static boolean isEmptyOrWhitespace(String input) {
        return input == null || input.trim().isEmpty();
    }

    public static String merge(String delimeter, String... strings) {
        // Needs at least one string, because an empty array fails on strings[0]. merge(",", "a",
        // "b") gives "a,b".
        StringBuilder buffer = new StringBuilder(strings[0]);
        for (int i = 1; i < strings.length; i++) {
            buffer.append(delimeter).append(strings[i]);
        }
        return buffer.toString();
    }

    //convert CamelCase to snake_case
    public static String snakeCase(String input) {
        // Spaced input is joined first, and this lowercases each word after its first letter, so
        // "hello World" becomes "HelloWorld".
        if (input.contains(" ")) {
            input = camelCase(input, " ");
        }

        StringBuilder sb = new StringBuilder();
        boolean previousUpperCase = false, isFirstChar = true;
        for (int i = 0; i < input.length(); i++) {
            char currentChar = input.charAt(i);
            //if upper case, append _ otherwise append as-is
            if (Character.isUpperCase(currentChar)) {
                if (!isFirstChar) {
                    // Inside a run of capitals, an underscore goes only before the capital that
                    // starts a new word: "HTTPServer" gets one only before S and ends as
                    // "http_server".
                    if (previousUpperCase) {
                        // A run of capitals at the end of the string gets no break inside it, so
                        // "getID" gives "get_id".
                        if (i + 1 < input.length()) {
                            char nextChar = input.charAt(i + 1);
                            if (!Character.isUpperCase(nextChar)) {
                                sb.append('_');
                            }
                        }
                    } else {
                        sb.append('_');
                    }
                }
                previousUpperCase = true;
            } else {
                previousUpperCase = false;
            }
            isFirstChar = false;
            sb.append(currentChar);
        }
        return sb.toString().toLowerCase();
    }
}
