// Stand-in for the host web console's TransformerContext: one cell of a table view, with the
// values of its row and the attributes it is rendered into.
package com.adventnet.client.components.web;

import com.adventnet.client.view.web.ViewContext;

import java.util.HashMap;
import java.util.Map;

public class TransformerContext {
    private final String propertyName;
    private final Map<String, Object> rowValues;
    private final ViewContext viewContext;
    private final HashMap<String, Object> renderedAttributes = new HashMap<>();

    /**
     * A cell of the column propertyName in the row whose values, by column, are rowValues.
     */
    public TransformerContext(String propertyName, Map<String, Object> rowValues, ViewContext viewContext) {
        this.propertyName = propertyName;
        this.rowValues = rowValues;
        this.viewContext = viewContext;
    }

    public HashMap<String, Object> getRenderedAttributes() {
        return renderedAttributes;
    }

    public Object getPropertyValue() {
        return rowValues.get(propertyName);
    }

    public String getPropertyName() {
        return propertyName;
    }

    public Object getAssociatedPropertyValue(String columnAlias) {
        return rowValues.get(columnAlias);
    }

    public ViewContext getViewContext() {
        return viewContext;
    }
}
