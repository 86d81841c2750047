/*
 * Renders a list tag as a run of option elements. Top extra entries come first, then one option
 * per data row, then Bottom extra entries. Data rows fill the tag's text and value patterns from
 * their map, while extra entries use their TEXT and VALUE literally.
 */
package com.galdador.html;

import com.galdador.util2.StringUtil;

import org.apache.commons.lang.StringEscapeUtils;

import java.util.List;
import java.util.Map;

public class OptionTag extends AbstractListTag {

	public OptionTag(String name, List<Map> data) {
		super(name, data);
	}
	public OptionTag(String name, List<Map> data, String defaultValue) {
		super(name, data, defaultValue);
	}
	@Override
	protected StringBuffer render() throws Exception {
		StringBuffer html = new StringBuffer();
		// Extra data at top
		for (Map m : dataExtra) {
			// Extra entries whose LOCATION is not Top are skipped here. Entries that are neither
			// Top nor Bottom are never rendered.
			if ((HtmlEnum.Location)m.get("LOCATION") != HtmlEnum.Location.Top) { continue; }
			String text = (String) m.get("TEXT");
			String value = (String) m.get("VALUE");
			html.append(genHtml(text, value, null));
		}
		// Append data
		for (Map m : data) {
			html.append(genHtml(getTextPattern(), getValuePattern(), m));
		}
		// Extra data at bottom
		for (Map m : dataExtra) {
			if ((HtmlEnum.Location)m.get("LOCATION") != HtmlEnum.Location.Bottom) { continue; }
			String text = (String) m.get("TEXT");
			String value = (String) m.get("VALUE");
			html.append(genHtml(text, value, null));
		}
		return html;
	}

	/**
	 * A null map marks an extra entry: the two arguments are then used as-is instead of as
	 * patterns. An option is selected when defaultValue equals the value after substitution and
	 * before escaping.
	 */
	private StringBuffer genHtml(String textPattern, String valuePattern, Map map) {
		StringBuffer html = new StringBuffer();
		// Assigned values to text and value.
		String text = textPattern;
		String value = valuePattern;
		if (map != null) {
			text = StringUtil.replacePattern(textPattern, map);
			value = StringUtil.replacePattern(valuePattern, map);
		}

		html.append("<option value='"+escapeHtml(value)+"' ");
		html.append(getAttributeString(map) + " ");
		if (defaultValue != null && defaultValue.equals(value) ) {
			html.append("selected='selected' ");
		}
		html.append(">");
		if (isShowText) { html.append(escapeHtml(text)); }
		html.append("</option>");
		return html;
	}

	/**
	 * Values are quoted with single quotes, so apostrophes become &#39; after escaping. Null input
	 * gives null.
	 */
	private static String escapeHtml(String s) {
		return s == null ? null : StringEscapeUtils.escapeHtml(s).replace("'", "&#39;");
	}

}
