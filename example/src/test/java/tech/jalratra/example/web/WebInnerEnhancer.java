package tech.jalratra.example.web;

/**
 * Declared after WebOuterEnhancer on WebEnhancedService.
 */
public class WebInnerEnhancer extends WebOuterEnhancer {
    @Override
    protected String tag() {
        // Only the tag differs, so its notes read "before:in" next to the outer's "before:out".
        return "in";
    }
}
