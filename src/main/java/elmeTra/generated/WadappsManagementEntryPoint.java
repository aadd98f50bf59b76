package elmeTra.generated;

/**
 * Entry point class of the management feature, instantiating and starting its bundles.
 */
public class WadappsManagementEntryPoint extends WadappsRcommandEntryPoint {
}
