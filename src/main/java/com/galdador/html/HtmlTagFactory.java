/*
 * Builds HTML markup for option lists, checkbox groups and radio groups from a list of data rows.
 * Each family of overloads fills the missing arguments from the static defaults and passes them to
 * one full-argument method. That method creates a new list tag, chooses the text and value
 * patterns, optionally adds a blank entry, sets the preselected value and, for checkboxes and
 * radios, a break count, then returns the tag's toString result. A new tag is built on every call,
 * so calls share only the static defaults.
 */
package com.galdador.html;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Has only static methods and static fields, so callers never create an instance.
 */
public class HtmlTagFactory {

	/**
	 * Patterns used in place of any blank pattern argument. The text pattern and the value pattern
	 * fall back to these separately.
	 */
	private static String DEFAULT_TEXT_PATTERN = "@{HTML_TEXT_}";
	private static String DEFAULT_VALUE_PATTERN = "@{HTML_VALUE_}";
	/**
	 * The blank entry has empty text and value by default and goes at Top. The checkbox and radio
	 * full methods take no location parameter and always use Top.
	 */
	private static String DEFAULT_BLANK_TEXT = "";
	private static String DEFAULT_BLANK_VALUE = "";
	private static HtmlEnum.Location DEFAULT_BLANK_LOCATION = HtmlEnum.Location.Top;
	/**
	 * By default only option lists get a blank entry. Checkbox and radio groups get none unless
	 * the caller passes extendBlank true.
	 */
	private static Boolean DEFAULT_EXTEND_BLANK_FOR_OPTION = true;
	private static Boolean DEFAULT_EXTEND_BLANK_FOR_CHECKBOX = false;
	private static Boolean DEFAULT_EXTEND_BLANK_FOR_RADIO = false;
	/**
	 * Zero means no break count, because the full methods call setNumberBreak only when the value
	 * is above zero.
	 */
	private static int DEFAULT_NUMBER_BREAK = 0;
	
	// Option
	public static String renderOptionHtml(String tagName, List dataList) {
		// Shortest option form: nothing is preselected, the default patterns are used and an empty
		// option goes at the top.
		return renderOptionHtml(tagName, dataList, null, DEFAULT_BLANK_TEXT, DEFAULT_BLANK_VALUE, DEFAULT_BLANK_LOCATION, DEFAULT_TEXT_PATTERN, DEFAULT_VALUE_PATTERN, DEFAULT_EXTEND_BLANK_FOR_OPTION);
	}
	public static String renderOptionHtml(String tagName, List dataList, String textPattern, String valuePattern) {
		// A null or blank pattern here still reaches the defaults, because the full method
		// replaces each blank pattern on its own.
		return renderOptionHtml(tagName, dataList, null, DEFAULT_BLANK_TEXT, DEFAULT_BLANK_VALUE, DEFAULT_BLANK_LOCATION, textPattern, valuePattern, DEFAULT_EXTEND_BLANK_FOR_OPTION);
	}
	public static String renderOptionHtml(String tagName, List dataList, String defaultValue) {
		return renderOptionHtml(tagName, dataList, defaultValue, DEFAULT_BLANK_TEXT, DEFAULT_BLANK_VALUE, DEFAULT_BLANK_LOCATION, DEFAULT_TEXT_PATTERN, DEFAULT_VALUE_PATTERN, DEFAULT_EXTEND_BLANK_FOR_OPTION);
	}
	public static String renderOptionHtml(String tagName, List dataList, String defaultValue, String textPattern, String valuePattern) {
		return renderOptionHtml(tagName, dataList, defaultValue, DEFAULT_BLANK_TEXT, DEFAULT_BLANK_VALUE, DEFAULT_BLANK_LOCATION, textPattern, valuePattern, DEFAULT_EXTEND_BLANK_FOR_OPTION);
	}
	public static String renderOptionHtml(String tagName, List dataList, String defaultValue, String textPattern, String valuePattern, boolean extendBlank) {
		// Passing extendBlank false renders the list with no blank option.
		return renderOptionHtml(tagName, dataList, defaultValue, DEFAULT_BLANK_TEXT, DEFAULT_BLANK_VALUE, DEFAULT_BLANK_LOCATION, textPattern, valuePattern, extendBlank);
	}
	public static String renderOptionHtml(String tagName, List dataList, String defaultValue, 
			String blankText, String blankValue, HtmlEnum.Location blankLocation, 
			String textPattern, String valuePattern, boolean extendBlank) {
		// A new OptionTag is built on each call, so settings never carry over between calls.
		AbstractListTag tag = new OptionTag(tagName, dataList);
		// StringUtils.isBlank counts null, empty and whitespace-only strings as blank. Example:
		// textPattern "@{NAME}" with valuePattern null takes this branch and gives
		// setPattern("@{NAME}", "@{HTML_VALUE_}"). If both patterns are blank, the final else
		// applies.
		if (StringUtils.isNotBlank(textPattern) && StringUtils.isBlank(valuePattern)) {
			tag.setPattern(textPattern, DEFAULT_VALUE_PATTERN);
    	} else if (StringUtils.isBlank(textPattern) && StringUtils.isNotBlank(valuePattern)) {
    		tag.setPattern(DEFAULT_TEXT_PATTERN, valuePattern);
    	} else if (StringUtils.isNotBlank(textPattern) && StringUtils.isNotBlank(valuePattern)) {
    		tag.setPattern(textPattern, valuePattern);
    	} else {
    		tag.setPattern(DEFAULT_TEXT_PATTERN, DEFAULT_VALUE_PATTERN);
    	}

    	// blankText and blankValue are passed on unchanged, so an empty blank entry needs no
    	// special handling.
    	if (extendBlank) { tag.setDataExtra(blankText, blankValue, blankLocation); }
    	// A null, empty or whitespace-only defaultValue is skipped. This means an entry whose
    	// value is empty can't be preselected through this parameter.
    	if (StringUtils.isNotBlank(defaultValue)) { tag.setDefault(defaultValue); }
    	return tag.toString();
	}
	
	/**
	 * Takes the same steps as the method above, then copies every entry of attributes onto the
	 * tag. attributes must not be null, and each key and value must be a String, or entrySet and
	 * the casts throw.
	 */
	public static String renderOptionHtml(String tagName, List dataList, String defaultValue, 
			String blankText, String blankValue, HtmlEnum.Location blankLocation, 
			String textPattern, String valuePattern, boolean extendBlank, Map attributes) {
		AbstractListTag tag = new OptionTag(tagName, dataList);
		if (StringUtils.isNotBlank(textPattern) && StringUtils.isBlank(valuePattern)) {
			tag.setPattern(textPattern, DEFAULT_VALUE_PATTERN);
    	} else if (StringUtils.isBlank(textPattern) && StringUtils.isNotBlank(valuePattern)) {
    		tag.setPattern(DEFAULT_TEXT_PATTERN, valuePattern);
    	} else if (StringUtils.isNotBlank(textPattern) && StringUtils.isNotBlank(valuePattern)) {
    		tag.setPattern(textPattern, valuePattern);
    	} else {
    		tag.setPattern(DEFAULT_TEXT_PATTERN, DEFAULT_VALUE_PATTERN);
    	}

    	if (extendBlank) { tag.setDataExtra(blankText, blankValue, blankLocation); }
    	if (StringUtils.isNotBlank(defaultValue)) { tag.setDefault(defaultValue); }
    	// Attributes are applied after the patterns, the blank entry and the default, in the map's
    	// iteration order.
    	Iterator iter = attributes.entrySet().iterator();
    	while (iter.hasNext()) {
	    	Map.Entry mapentry = (Map.Entry) iter.next();
	    	String key = (String) mapentry.getKey();
	    	String value = (String) mapentry.getValue();
	    	tag.setAttribute(key, value);
		}
    	return tag.toString();
					
	}

	// CheckBox
	public static String renderCheckBoxHtml(String tagName, List dataList) {
		// Shortest checkbox form: nothing is preselected, there is no blank entry and there is no
		// break count.
		return renderCheckBoxHtml(tagName, dataList, null, DEFAULT_BLANK_TEXT, DEFAULT_BLANK_VALUE, DEFAULT_TEXT_PATTERN, DEFAULT_VALUE_PATTERN, DEFAULT_EXTEND_BLANK_FOR_CHECKBOX, DEFAULT_NUMBER_BREAK);
	}
	public static String renderCheckBoxHtml(String tagName, List dataList, int numberBreak) {
		// A numberBreak of zero or less leaves the tag's break count untouched.
		return renderCheckBoxHtml(tagName, dataList, null, DEFAULT_BLANK_TEXT, DEFAULT_BLANK_VALUE, DEFAULT_TEXT_PATTERN, DEFAULT_VALUE_PATTERN, DEFAULT_EXTEND_BLANK_FOR_CHECKBOX, numberBreak);
	}
	public static String renderCheckBoxHtml(String tagName, List dataList, String defaultValue, int numberBreak) {
		return renderCheckBoxHtml(tagName, dataList, defaultValue, DEFAULT_BLANK_TEXT, DEFAULT_BLANK_VALUE, DEFAULT_TEXT_PATTERN, DEFAULT_VALUE_PATTERN, DEFAULT_EXTEND_BLANK_FOR_CHECKBOX, numberBreak);
	}
	public static String renderCheckBoxHtml(String tagName, List dataList, String textPattern, String valuePattern, int numberBreak) {
		return renderCheckBoxHtml(tagName, dataList, null, DEFAULT_BLANK_TEXT, DEFAULT_BLANK_VALUE, textPattern, valuePattern, DEFAULT_EXTEND_BLANK_FOR_CHECKBOX, numberBreak);
	}
	public static String renderCheckBoxHtml(String tagName, List dataList, String defaultValue, String textPattern, String valuePattern, int numberBreak) {
		return renderCheckBoxHtml(tagName, dataList, defaultValue, DEFAULT_BLANK_TEXT, DEFAULT_BLANK_VALUE, textPattern, valuePattern, DEFAULT_EXTEND_BLANK_FOR_CHECKBOX, numberBreak);
	}
	public static String renderCheckBoxHtml(String tagName, List dataList, String defaultValue, String textPattern, String valuePattern, boolean extendBlank, int numberBreak) {
		// With extendBlank true, the blank checkbox uses the empty default text and value at Top.
		return renderCheckBoxHtml(tagName, dataList, defaultValue, DEFAULT_BLANK_TEXT, DEFAULT_BLANK_VALUE, textPattern, valuePattern, extendBlank, numberBreak);
	}
	public static String renderCheckBoxHtml(String tagName, List dataList, String defaultValue, 
			 String blankText, String blankValue, String textPattern, String valuePattern, boolean extendBlank, int numberBreak) {
		// Same pattern fallback as the option method. Example: textPattern null with valuePattern
		// "@{ID}" gives setPattern("@{HTML_TEXT_}", "@{ID}").
		AbstractListTag tag = new CheckBoxTag(tagName, dataList);
		if (StringUtils.isNotBlank(textPattern) && StringUtils.isBlank(valuePattern)) {
			tag.setPattern(textPattern, DEFAULT_VALUE_PATTERN);
    	} else if (StringUtils.isBlank(textPattern) && StringUtils.isNotBlank(valuePattern)) {
    		tag.setPattern(DEFAULT_TEXT_PATTERN, valuePattern);
    	} else if (StringUtils.isNotBlank(textPattern) && StringUtils.isNotBlank(valuePattern)) {
    		tag.setPattern(textPattern, valuePattern);
    	} else {
    		tag.setPattern(DEFAULT_TEXT_PATTERN, DEFAULT_VALUE_PATTERN);
    	}

    	if (extendBlank) { tag.setDataExtra(blankText, blankValue, DEFAULT_BLANK_LOCATION); }
    	if (StringUtils.isNotBlank(defaultValue)) { tag.setDefault(defaultValue); }
    	// Example: numberBreak 3 is passed on, while 0 or -1 is skipped.
    	if (numberBreak > 0) { tag.setNumberBreak(numberBreak); }
    	return tag.toString();
	}
	
	// Radio
	public static String renderRadioHtml(String tagName, List dataList) {
		// Shortest radio form, with the same defaults as the checkbox form: nothing preselected,
		// no blank entry and no break count.
		return renderRadioHtml(tagName, dataList, null, DEFAULT_BLANK_TEXT, DEFAULT_BLANK_VALUE, DEFAULT_TEXT_PATTERN, DEFAULT_VALUE_PATTERN, DEFAULT_EXTEND_BLANK_FOR_RADIO, DEFAULT_NUMBER_BREAK);
	}
	public static String renderRadioHtml(String tagName, List dataList, int numberBreak) {
		return renderRadioHtml(tagName, dataList, null, DEFAULT_BLANK_TEXT, DEFAULT_BLANK_VALUE, DEFAULT_TEXT_PATTERN, DEFAULT_VALUE_PATTERN, DEFAULT_EXTEND_BLANK_FOR_RADIO, numberBreak);
	}
	public static String renderRadioHtml(String tagName, List dataList, String defaultValue, int numberBreak) {
		return renderRadioHtml(tagName, dataList, defaultValue, DEFAULT_BLANK_TEXT, DEFAULT_BLANK_VALUE, DEFAULT_TEXT_PATTERN, DEFAULT_VALUE_PATTERN, DEFAULT_EXTEND_BLANK_FOR_RADIO, numberBreak);
	}
	public static String renderRadioHtml(String tagName, List dataList, String textPattern, String valuePattern, int numberBreak) {
		return renderRadioHtml(tagName, dataList, null, DEFAULT_BLANK_TEXT, DEFAULT_BLANK_VALUE, textPattern, valuePattern, DEFAULT_EXTEND_BLANK_FOR_RADIO, numberBreak);
	}
	public static String renderRadioHtml(String tagName, List dataList, String defaultValue, String textPattern, String valuePattern, int numberBreak) {
		return renderRadioHtml(tagName, dataList, defaultValue, DEFAULT_BLANK_TEXT, DEFAULT_BLANK_VALUE, textPattern, valuePattern, DEFAULT_EXTEND_BLANK_FOR_RADIO, numberBreak);
	}
	public static String renderRadioHtml(String tagName, List dataList, String defaultValue, String textPattern, String valuePattern, boolean extendBlank, int numberBreak) {
		// With extendBlank true, the blank radio is added at Top with empty text and value.
		return renderRadioHtml(tagName, dataList, defaultValue, DEFAULT_BLANK_TEXT, DEFAULT_BLANK_VALUE, textPattern, valuePattern, extendBlank, numberBreak);
	}
	public static String renderRadioHtml(String tagName, List dataList, String defaultValue,
			 String blankText, String blankValue, String textPattern, String valuePattern, boolean extendBlank, int numberBreak) {
		// Same steps as the checkbox method, but builds a RadioTag.
		AbstractListTag tag = new RadioTag(tagName, dataList);
		if (StringUtils.isNotBlank(textPattern) && StringUtils.isBlank(valuePattern)) {
			tag.setPattern(textPattern, DEFAULT_VALUE_PATTERN);
    	} else if (StringUtils.isBlank(textPattern) && StringUtils.isNotBlank(valuePattern)) {
    		tag.setPattern(DEFAULT_TEXT_PATTERN, valuePattern);
    	} else if (StringUtils.isNotBlank(textPattern) && StringUtils.isNotBlank(valuePattern)) {
    		tag.setPattern(textPattern, valuePattern);
    	} else {
    		tag.setPattern(DEFAULT_TEXT_PATTERN, DEFAULT_VALUE_PATTERN);
    	}

    	if (extendBlank) { tag.setDataExtra(blankText, blankValue, DEFAULT_BLANK_LOCATION); }
    	// Only a non-blank defaultValue is passed to setDefault.
    	if (StringUtils.isNotBlank(defaultValue)) { tag.setDefault(defaultValue); }
    	// The break count is set only when it is positive.
    	if (numberBreak > 0) { tag.setNumberBreak(numberBreak); }
    	return tag.toString();
	}
	
}
