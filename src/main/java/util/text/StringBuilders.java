package util.text;

/**
 * Builds short messages in two steps: a builder that starts with a prefix, then the last value
 * and a suffix appended before the text is taken.
 */
public final class StringBuilders {
    public static StringBuilder newBuilder(String prefix) {
        return new StringBuilder(prefix);
    }

    public static String appendAndBuild(StringBuilder builder, String value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }
}
