// Stand-in for the business platform's metadata cache (the platform can't be had): reads the
// project's metadata.properties.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class EntityMetadataCache {
    private static final Properties METADATA = new Properties();

    static {
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata.properties")) {
            METADATA.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("metadata.properties can't be read", e);
        }
    }

    public static MainEntityType getDataEntityType(String entityName) {
        return new MainEntityType(entityName, METADATA);
    }
}
