/*
 * Renders a single-line text input element. Its value attribute is the escaped default, and there
 * is no value attribute when the default is null. The setters return this same object typed as
 * TextTag so calls can chain.
 */
package com.galdador.html;

import org.apache.commons.lang.StringEscapeUtils;

public class TextTag extends BaseTag {

	public TextTag(String name, String defaultValue) {
		this.name = name;
		this.defaultValue = defaultValue;
	}

	@Override
	public TextTag setDisabled(boolean disabled) {
		return (TextTag) super.setDisabled(disabled);
	}
	@Override
	public TextTag setReadonly(boolean readonly) {
		return (TextTag) super.setReadonly(readonly);
	}
	@Override
	public TextTag setAttribute(String name, String value) {
		return (TextTag) super.setAttribute(name, value);
	}

	@Override
	protected StringBuffer render() throws Exception {
		StringBuffer html = new StringBuffer();
		html.append("<input type='text' ");

		html.append("name='"+name+"' ");
		html.append(getAttributeString() + " ");

		if (defaultValue != null) {
			// The attribute is single-quoted, so apostrophes become &#39; after HTML escaping.
			// Example: "O'Neil & Co" becomes "O&#39;Neil &amp; Co".
			html.append(" value='"+ StringEscapeUtils.escapeHtml(defaultValue).replace("'", "&#39;") +"'/>");
		} else {
			html.append("/>");
		}
		return html;
	}

}
