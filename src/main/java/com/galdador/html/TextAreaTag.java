/*
 * Renders a textarea element whose content is the escaped default value with every line break
 * removed. The setters return this same object typed as TextAreaTag so calls can be chained.
 */
package com.galdador.html;

import org.apache.commons.lang.StringEscapeUtils;

public class TextAreaTag extends BaseTag {

	public TextAreaTag(String name, String defaultValue) {
		this.name = name;
		this.defaultValue = defaultValue;
	}
	/**
	 * Sets cols and rows as string attributes. Example: (40, 5) gives cols "40" and rows "5".
	 */
	protected TextAreaTag setColRow(int cols, int rows) {
		setAttribute("cols", String.valueOf(cols));
		setAttribute("rows", String.valueOf(rows));
		return this;
	}

	@Override
	public TextAreaTag setDisabled(boolean disabled) {
		return (TextAreaTag) super.setDisabled(disabled);
	}
	@Override
	public TextAreaTag setReadonly(boolean readonly) {
		return (TextAreaTag) super.setReadonly(readonly);
	}
	@Override
	public TextAreaTag setAttribute(String name, String value) {
		return (TextAreaTag) super.setAttribute(name, value);
	}

	@Override
	protected StringBuffer render() throws Exception {
		StringBuffer html = new StringBuffer();
		html.append("<textarea ");

		html.append("name='"+name+"' ");
		html.append(getAttributeString() + " ");

		// Example: "a\r\nb\nc" becomes "abc", since no space is added where a line break was
		// removed. A lone \r is kept. A null default gives an empty textarea.
		if (defaultValue != null) {
			// Replace \r\n and \n with nothing,
			// then content of textarea will show all texts in a single paragraph.
			html.append(">"+ StringEscapeUtils.escapeHtml(defaultValue.replaceAll("\r\n", "").replaceAll("\n", "")) +"</textarea>");
		} else {
			html.append("></textarea>");
		}
		return html;
	}

}
