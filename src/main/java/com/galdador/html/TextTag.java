package com.galdador.html;

import org.apache.commons.lang.StringEscapeUtils;

public class TextTag extends BaseTag {

	public TextTag(String name, String defaultValue) {
		this.name = name;
		this.defaultValue = defaultValue;
	}

	@Override
	public AbstractListTag setDisabled(boolean disabled) {
		return (AbstractListTag) super.setDisabled(disabled);
	}
	@Override
	public AbstractListTag setReadonly(boolean readonly) {
		return (AbstractListTag) super.setReadonly(readonly);
	}
	@Override
	public AbstractListTag setAttribute(String name, String value) {
		return (AbstractListTag) super.setAttribute(name, value);
	}

	@Override
	protected StringBuffer render() throws Exception {
		StringBuffer html = new StringBuffer();
		html.append("<input type='text' ");

		html.append("name='"+name+"' ");
		html.append(getAttributeString() + " ");

		if (defaultValue != null) {
			html.append(" value='"+ StringEscapeUtils.escapeHtml(defaultValue).replace("'", "&#39;") +"'/>");
		} else {
			html.append("/>");
		}
		return html;
	}

}
