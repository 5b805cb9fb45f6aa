/*
 * Holds constant identifier and page strings; the private constructor prevents instances.
 */
package app.poster;

final class Links {
    static final String groupId = "100000000";
    static final String groupUrl = "https://group.example/share?id=100000000";
    static final String authorUrl = "https://author.example/u/100";

    private Links() {
    }
}
