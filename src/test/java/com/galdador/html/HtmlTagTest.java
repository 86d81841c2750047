/*
 * Checks the HTML that HtmlTagFactory builds from row maps for option lists, checkboxes and
 * radios, and the HTML of TextTag, TextAreaTag and FileTag. Each case compares the exact markup,
 * including how values and labels are escaped.
 */
package com.galdador.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class HtmlTagTest {

	/**
	 * Takes text, value pairs and makes one row per pair. CODE is "c" plus the value, so value 1
	 * gives c1, which the @{CODE} patterns below read.
	 */
	private static List rows(String... textValue) {
		List list = new ArrayList();
		for (int i = 0; i < textValue.length; i += 2) {
			Map row = new HashMap();
			row.put("HTML_TEXT_", textValue[i]);
			row.put("HTML_VALUE_", textValue[i + 1]);
			row.put("CODE", "c" + textValue[i + 1]);
			list.add(row);
		}
		return list;
	}

	@Test
	public void optionsFromRows() {
		// A blank option comes first, labels are HTML-escaped, and the row whose value equals "2"
		// is marked selected.
		assertEquals("<option value=''  ></option><option value='1'  >A&amp;B</option>"
				+ "<option value='2'  selected='selected' >&lt;C&gt;</option>",
				HtmlTagFactory.renderOptionHtml("sel", rows("A&B", "1", "<C>", "2"), "2"));
		assertEquals("<option value='c1'  >1:A</option>",
				HtmlTagFactory.renderOptionHtml("sel", rows("A", "1"), null, "@{HTML_VALUE_}:@{HTML_TEXT_}", "@{CODE}", false));
		// The backslash and $1 in the label come through the pattern literally.
		assertEquals("<option value='c1'  >1:C:\\$1</option>",
				HtmlTagFactory.renderOptionHtml("sel", rows("C:\\$1", "1"), null, "@{HTML_VALUE_}:@{HTML_TEXT_}", "@{CODE}", false));
		// data-code is filled from each row's CODE. The added All option is placed after the rows
		// and gets an empty data-code.
		assertEquals("<option value='1' data-code='c1'  >A</option><option value='all' data-code=''  >All</option>",
				HtmlTagFactory.renderOptionHtml("sel", rows("A", "1"), null, "All", "all", HtmlEnum.Location.Bottom,
						null, null, true, Collections.singletonMap("data-code", "@{CODE}")));
	}

	@Test
	public void checkBoxesAndRadios() {
		// With 2 per line, a <br/> follows every second box, and only value 2 is checked.
		assertEquals("<input type='checkbox' id='c' name='c' value='1'  >A"
				+ "<input type='checkbox' id='c' name='c' value='2'  checked='checked' >B<br/>"
				+ "<input type='checkbox' id='c' name='c' value='3'  >C",
				HtmlTagFactory.renderCheckBoxHtml("c", rows("A", "1", "B", "2", "C", "3"), "2", 2));
		assertEquals("<input type='checkbox' id='c' name='c' value='$1'  >&lt;b&gt;",
				HtmlTagFactory.renderCheckBoxHtml("c", rows("<b>", "$1"), null, 2));
		assertTrue(HtmlTagFactory.renderRadioHtml("r", rows("<b>", "1"), null, null, null, true, 2).contains(" >&lt;b&gt;"));
		// A null text and value give an empty value attribute and no label.
		assertEquals("<input type='checkbox' id='c' name='c' value=''  >", HtmlTagFactory.renderCheckBoxHtml("c", rows(null, null), null, 2));
		String radios = HtmlTagFactory.renderRadioHtml("r", rows("A", "1", "B", "2"), "1", null, null, true, 2);
		// Splitting with limit -1 keeps trailing pieces, so pieces minus one is the match count:
		// two rows yield three radios, one checked, and one line break.
		assertEquals(radios, 3, radios.split("<input type='radio'", -1).length - 1);
		assertEquals(radios, 1, radios.split("checked='checked'", -1).length - 1);
		assertEquals(radios, 1, radios.split("<br/>", -1).length - 1);
	}

	@Test
	public void textAndTextAreaTags() {
		// The apostrophe and '<' are escaped both in the value and in the added attribute.
		assertEquals("<input type='text' name='t' disabled='disabled' readonly='readonly' title='&lt;x&gt;'   value='a&#39;b&lt;'/>",
				new TextTag("t", "a'b<").setDisabled(true).setReadonly(true).setAttribute("title", "<x>").toString());
		// The CRLF in the value is dropped and '&' is escaped.
		assertEquals("<textarea name='m' cols='5' rows='2' disabled='disabled'  >l1l2 &amp;</textarea>",
				new TextAreaTag("m", "l1\r\nl2 &").setColRow(5, 2).setDisabled(true).toString());
	}

	@Test
	public void fileTagWithThePreviousFile() throws Exception {
		assertEquals("<input type='file' name='doc'><input type='hidden' name='_ORI_doc' value='up/a&amp;b.pdf'>"
				+ " <font color='red' style='cursor:hand' >up/a&amp;b.pdf</font> <input type='checkbox' name='_DEL_doc' value='1'>刪除檔案",
				FileTag.render(true, "doc", "up/a&b.pdf", null));
		// With false and an empty path, nothing is rendered.
		assertEquals("", FileTag.render(false, "doc", "", "old"));
	}
}
