package com.galdador.html;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * This class is a generic type for HTML radio type
 */
public class RadioTag extends AbstractListTag {
	public RadioTag(String name, List<Map> data) {
		super(name, data);
	}
	public RadioTag(String name, List<Map> data, String defaultValue) {
		super(name, data, defaultValue);
	}
	/**
	 * Generate #text and #value data for use in <radio> tag, it will replace pattern variables with actual value
	 * @return StringBuffer #text and #value data in StringBuffer format
	 */
	@Override
	protected StringBuffer render() throws Exception {
		StringBuffer html = new StringBuffer();
		int count = 0;
		// Extra data at top
		for (Map m : dataExtra) {
			if ((HtmlEnum.Location)m.get("LOCATION") != HtmlEnum.Location.Top) { continue; }
			String text = (String) m.get("TEXT");
			String value = (String) m.get("VALUE");
			// Start generate tag
			html.append(genHtml(text, value));
			count++;
			if (count % numberBreak == 0) { html.append("<br/>"); }
		}

		// Append data
		for (Map m : data) {
			String text = replacePattern(getTextPattern(), getTextPatternL(), m);
			String value = replacePattern(getValuePattern(), getValuePatternL(), m);
			// Start generate tag
			html.append(genHtml(text, value));
			count++;
			if (count % numberBreak == 0) { html.append("<br/>"); }
		}

		// Extra data at bottom
		for (Map m : dataExtra) {
			if ((HtmlEnum.Location)m.get("LOCATION") != HtmlEnum.Location.Bottom) { continue; }
			String text = (String) m.get("TEXT");
			String value = (String) m.get("VALUE");
			// Start generate tag
			html.append(genHtml(text, value));
			count++;
			if (count % numberBreak == 0) { html.append("<br/>"); }
		}

		return html;
	}

	protected StringBuffer genHtml(String text, String value) throws Exception {
		StringBuffer html = new StringBuffer();
		// <input type='radio' id=<name> name='<name>' value=<value> />
		html.append("<input type='radio' ");

		html.append("id='"+name+"' ");
		html.append("name='"+name+"' ");
		html.append("value='"+escapeHtml(value)+"' ");
		html.append(getAttributeString() + " ");

		if (defaultValue != null && defaultValue.equals(value) ) {
			html.append("checked='checked' ");
		}
		html.append(">");

		if (isShowText) { html.append(escapeHtml(text)); }

		return html;
	}

	private static String escapeHtml(String s) {
		return s == null ? null : StringEscapeUtils.escapeHtml(s).replace("'", "&#39;");
	}


}
