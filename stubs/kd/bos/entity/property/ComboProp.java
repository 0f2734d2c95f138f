// Stand-in for the business platform's combo property (the platform can't be had).
package kd.bos.entity.property;

import java.util.HashMap;
import java.util.Map;

public class ComboProp {
    private final Map<String, String> captions = new HashMap<>();

    /** items: "value:caption" pairs separated by ";". */
    public ComboProp(String items) {
        for (String item : items.split(";")) {
            String[] pair = item.split(":", 2);
            captions.put(pair[0], pair[1]);
        }
    }

    /** The caption of the item with this value, or null when there is none. */
    public String getItemByName(String name) {
        return captions.get(name);
    }
}
