// Stand-in for the host web console's DefaultTransformer: renders a header or cell as its plain
// value, and renders every column.
package com.adventnet.client.components.table.web;

import com.adventnet.client.components.web.TransformerContext;

public class DefaultTransformer {
    public void renderHeader(TransformerContext tableContext) {
        tableContext.getRenderedAttributes().put("VALUE", tableContext.getPropertyName());
    }

    public void renderCell(TransformerContext tableContext) {
        tableContext.getRenderedAttributes().put("VALUE", tableContext.getPropertyValue());
    }

    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
        return true;
    }
}
