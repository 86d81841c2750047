/*
 * Renders one checkbox input per data row, all sharing the tag's name, with the label and value
 * filled from the row through the inherited templates, and a <br/> after every numberBreak boxes.
 */
package com.galdador.html;

import java.util.List;
import java.util.Map;

public class CheckBoxTag extends AbstractListTag {
    
    public CheckBoxTag(String name, List<Map> data) {
        super(name, data);
    }
    
    public CheckBoxTag(String name, List<Map> data, String defaultValue) {
        super(name, data, defaultValue);
    }
    
    protected StringBuffer render() throws Exception {
        StringBuffer html = new StringBuffer();
        for(int count = 0, max = data.size(), numberBreak = this.getNumberBreak(); count < max; count++) {
            Map m = data.get(count);
            String text = this.replacePattern(this.getTextPattern(), this.getTextPatternL(), m);
            String value = this.replacePattern(this.getValuePattern(), this.getValuePatternL(), m);
            html.append(this.genHtml(text, value));
            // Counting from one: with numberBreak 3 and seven rows, breaks follow rows 3 and 6.
            if ((count + 1) % numberBreak == 0) {
                html.append("<br/>");
            }
        }
        return html;
    }
    
    protected StringBuffer genHtml(String text, String value) throws Exception {
        StringBuffer html = new StringBuffer();
        html.append("<input type='checkbox' ");
        // Every box gets the name as its id, so all boxes in one tag share the same id.
        html.append("id='" + escapeAttribute(this.name) + "' ");
        html.append("name='" + escapeAttribute(this.name) + "' ");
        html.append("value='" + escapeAttribute(value) + "' ");
        html.append(this.getAttributeString() + " ");
        // Any box whose rendered value equals defaultValue exactly is checked, so only one value
        // can be preselected.
        if (this.defaultValue != null && this.defaultValue.equals(value)) {
            html.append("checked='checked' ");
        }
        html.append(">");
        if (this.isShowText) {
            // The label follows the input and is escaped like an attribute value.
            html.append(escapeAttribute(text));
        }
        return html;
    }
    
}
