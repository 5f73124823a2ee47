/*
 * Breadcrumb event sink that ignores every event and only logs one fixed debug message.
 */
package unnamed;

public class BreadcrumbHandler implements BreadcrumbEventSink {
    @Override
    public void onBreadcrumbEvent(BreadcrumbEvent event) {
        Logger.getDefault().debug("Could not register handler for breadcrumbs events.");
    }
}
