package com.brataro.adfairs.expoxxi.parsers;

import android.util.Patterns;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Sorts scanned QR content into web addresses, vCards and anything else, reads the contact out
 * of a vCard, and writes a contact as vCard 3.0 text.
 */
public class QrCodeParser {

    public enum QrType {
        QR_TYPE_UNKNOWN, QR_TYPE_URL, QR_TYPE_VCARD
    }

    private static final String VCARD_BEGIN = "BEGIN:VCARD";
    private static final String FIRST_NAME_KEY = "firstName";
    private static final String SECOND_NAME_KEY = "secondName";
    private static final String PHONE_NUMBER_KEY = "phoneNumber";
    private static final String EMAIL_KEY = "emailKey";

    public static QrType getQrType(String data) {
        if (data == null) {
            return QrType.QR_TYPE_UNKNOWN;
        }
        String trimmed = data.trim();
        String lower = trimmed.toLowerCase(Locale.US);
        if (lower.startsWith(VCARD_BEGIN.toLowerCase(Locale.US))) {
            return QrType.QR_TYPE_VCARD;
        }
        if (lower.startsWith("http://") || lower.startsWith("https://")
                || Patterns.WEB_URL.matcher(trimmed).matches()) {
            return QrType.QR_TYPE_URL;
        }
        return QrType.QR_TYPE_UNKNOWN;
    }

    /**
     * Reads the name (from N, or else FN), the first TEL and the first EMAIL of a vCard under
     * "firstName", "secondName", "phoneNumber" and "emailKey". Fields that are missing or empty
     * are left out, so the map is empty for anything that is not a vCard with a contact in it.
     */
    public static Map<String, String> getVCardDataDictionary(String data) {
        Map<String, String> result = new HashMap<>();
        if (getQrType(data) != QrType.QR_TYPE_VCARD) {
            return result;
        }
        // Folded lines go on with a space or tab at the start of the next line.
        String[] lines = data.trim().replaceAll("\r?\n[ \t]", "").split("\r?\n|\r");
        String fullName = null;
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            String name = line.substring(0, colon);
            int semicolon = name.indexOf(';');
            if (semicolon >= 0) {
                name = name.substring(0, semicolon);
            }
            // A group prefix such as "item1." is not part of the property name.
            name = name.substring(name.lastIndexOf('.') + 1).trim().toUpperCase(Locale.US);
            String value = line.substring(colon + 1);

            if (name.equals("N")) {
                String[] parts = value.split("(?<!\\\\);", -1);
                putIfPresent(result, SECOND_NAME_KEY, unescape(parts[0]));
                if (parts.length > 1) {
                    putIfPresent(result, FIRST_NAME_KEY, unescape(parts[1]));
                }
            } else if (name.equals("FN")) {
                fullName = unescape(value).trim();
            } else if (name.equals("TEL") && !result.containsKey(PHONE_NUMBER_KEY)) {
                putIfPresent(result, PHONE_NUMBER_KEY, unescape(value));
            } else if (name.equals("EMAIL") && !result.containsKey(EMAIL_KEY)) {
                putIfPresent(result, EMAIL_KEY, unescape(value));
            }
        }
        if (!result.containsKey(FIRST_NAME_KEY) && !result.containsKey(SECOND_NAME_KEY)
                && fullName != null && !fullName.isEmpty()) {
            int space = fullName.indexOf(' ');
            if (space > 0) {
                putIfPresent(result, FIRST_NAME_KEY, fullName.substring(0, space));
                putIfPresent(result, SECOND_NAME_KEY, fullName.substring(space + 1));
            } else {
                putIfPresent(result, FIRST_NAME_KEY, fullName);
            }
        }
        return result;
    }

    /**
     * vCard 3.0 text for the contact; empty or null fields are left out, except the name lines
     * that vCard 3.0 requires.
     */
    public static String generateContactQrCode(String firstName, String lastName, String email,
                                               String phoneNumber, String url) {
        String first = firstName != null ? firstName.trim() : "";
        String last = lastName != null ? lastName.trim() : "";
        StringBuilder vCard = new StringBuilder();
        vCard.append(VCARD_BEGIN).append("\r\n");
        vCard.append("VERSION:3.0\r\n");
        vCard.append("N:").append(escape(last)).append(';').append(escape(first)).append(";;;\r\n");
        vCard.append("FN:").append(escape((first + " " + last).trim())).append("\r\n");
        appendIfPresent(vCard, "TEL", phoneNumber);
        appendIfPresent(vCard, "EMAIL", email);
        appendIfPresent(vCard, "URL", url);
        vCard.append("END:VCARD");
        return vCard.toString();
    }

    private static void appendIfPresent(StringBuilder vCard, String name, String value) {
        if (value != null && !value.trim().isEmpty()) {
            vCard.append(name).append(':').append(escape(value.trim())).append("\r\n");
        }
    }

    private static void putIfPresent(Map<String, String> map, String key, String value) {
        if (value != null && !value.trim().isEmpty()) {
            map.put(key, value.trim());
        }
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
                .replace("\r\n", "\\n").replace("\n", "\\n");
    }

    private static String unescape(String value) {
        StringBuilder result = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                result.append(next == 'n' || next == 'N' ? '\n' : next);
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }
}
