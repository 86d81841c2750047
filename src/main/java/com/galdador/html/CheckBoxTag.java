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
            if ((count + 1) % numberBreak == 0) {
                html.append("<br/>");
            }
        }
        return html;
    }
    
    protected StringBuffer genHtml(String text, String value) throws Exception {
        StringBuffer html = new StringBuffer();
        html.append("<input type='checkbox' ");
        html.append("id='" + escapeAttribute(this.name) + "' ");
        html.append("name='" + escapeAttribute(this.name) + "' ");
        html.append("value='" + escapeAttribute(value) + "' ");
        html.append(this.getAttributeString() + " ");
        if (this.defaultValue != null && this.defaultValue.equals(value)) {
            html.append("checked='checked' ");
        }
        html.append(">");
        if (this.isShowText) {
            html.append(escapeAttribute(text));
        }
        return html;
    }
    
    private static String escapeAttribute(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
}
