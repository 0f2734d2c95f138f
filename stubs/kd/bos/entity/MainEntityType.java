// Stand-in for the business platform's entity type (the platform can't be had).
package kd.bos.entity;

import java.util.Properties;

import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.MulComboProp;

public class MainEntityType {
    private final String name;
    private final Properties metadata;

    MainEntityType(String name, Properties metadata) {
        this.name = name;
        this.metadata = metadata;
    }

    /** The entity whose rows this one reads and writes: itself unless the metadata names another. */
    public String getTableName() {
        return metadata.getProperty(name + ".table", name);
    }

    public ComboProp getProperty(String propertyName) {
        String items = metadata.getProperty(name + "." + propertyName + ".mulcombo");
        if (items != null) {
            return new MulComboProp(items);
        }
        items = metadata.getProperty(name + "." + propertyName + ".combo");
        return items == null ? null : new ComboProp(items);
    }
}
