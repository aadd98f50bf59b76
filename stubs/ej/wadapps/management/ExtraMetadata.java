// Stand-in for the platform library (ej.wadapps.management): an extra field of an application's
// metadata.
package ej.wadapps.management;

public interface ExtraMetadata {
}
