/*
 * Base for HTML tags that render one option per row of a list of maps, with each option's text and
 * value built from @{KEY} templates filled from that row. setPattern parses each template once
 * into its list of keys, and replacePattern later substitutes those keys from a row map; both
 * templates default to @{TEXT} and @{VALUE}. It also keeps extra rows tagged with a Top or Bottom
 * location, a per-line break count and the default value inherited from BaseTag, for subclasses'
 * render methods to use.
 */
package com.galdador.html;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.galdador.util2.StringUtil;

public abstract class AbstractListTag extends BaseTag {
    /**
     * These overrides only narrow the return type, so a chained call can continue with list-tag
     * setters.
     */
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
    
    protected List<Map> data;
    private String textPattern;
    private String valuePattern;
    private List<String> textPatternL;
    private List<String> valuePatternL;
    /**
     * CheckBoxTag inserts a break after every numberBreak rows and takes a modulo by it, so it
     * must be positive; the default 9999 breaks only after row 9999.
     */
    protected int numberBreak = 9999;
    protected boolean isShowText = true;
    /**
     * Each entry is a map with TEXT, VALUE and LOCATION keys, added through setDataExtra.
     */
    protected List<Map> dataExtra;
    
    protected AbstractListTag(String name, List<Map> data) {
        this.name = name;
        this.data = data;
        // Installing the default templates here keeps both key lists non-null before any render.
        this.setPattern("@{TEXT}", "@{VALUE}");
        this.dataExtra = new LinkedList<Map>();
    }
    
    protected AbstractListTag(String name, List<Map> data, String defaultValue) {
        this.name = name;
        this.data = data;
        this.setPattern("@{TEXT}", "@{VALUE}");
        this.dataExtra = new LinkedList<Map>();
        this.defaultValue = defaultValue;
    }
    
    public AbstractListTag setDataExtra(String text, String value) {
        Map map = new HashMap<String, java.io.Serializable>();
        map.put("TEXT", text);
        map.put("VALUE", value);
        // This overload always places the extra row at the top.
        map.put("LOCATION", HtmlEnum.Location.Top);
        dataExtra.add(map);
        return this;
    }

    public AbstractListTag setDataExtra(String text, String value, HtmlEnum.Location location) {
        Map map = new HashMap<String, java.io.Serializable>();
        map.put("TEXT", text);
        map.put("VALUE", value);
        map.put("LOCATION", location);
        dataExtra.add(map);
        return this;
    }
    
    public AbstractListTag setDefault(String value) {
        this.defaultValue = value;
        return this;
    }
    
    public AbstractListTag setPattern(String textPattern, String valuePattern) {
        // A null argument leaves that template unchanged, so setPattern(null, "@{CODE}") changes
        // only the value template.
        if (textPattern != null) {
            this.textPattern = textPattern;
            this.textPatternL = parsePattern(this.textPattern);
        }
        if (valuePattern != null) {
            this.valuePattern = valuePattern;
            this.valuePatternL = parsePattern(this.valuePattern);
        }
        return this;
    }
    
    public String getTextPattern() {
        return this.textPattern;
    }
    
    protected List<String> getTextPatternL() {
        return this.textPatternL;
    }
    
    public String getValuePattern() {
        return this.valuePattern;
    }
    
    protected List<String> getValuePatternL() {
        return this.valuePatternL;
    }
    
    public AbstractListTag setNumberBreak(int numberBreak) {
        this.numberBreak = numberBreak;
        return this;
    }
    
    protected int getNumberBreak() {
        return this.numberBreak;
    }
    
    /**
     * Only keys present in the row are replaced: a missing key leaves its @{KEY} marker in the
     * output, and a key mapped to null becomes empty. Example: "@{CODE}-@{TEXT}" with CODE=A and
     * TEXT=Apple gives A-Apple. Values are cast to String, so a non-String value throws
     * ClassCastException.
     */
    protected String replacePattern(String pattern, List<String> patternL, Map data) {
        for (String s : patternL) {
            if (data.containsKey(s)) {
                pattern = pattern.replace("@{" + s + "}", StringUtil.ifNull((String) data.get(s), ""));
            }
        }
        return pattern;
    }
    
    /**
     * Collects the names between each @{ and the next }, in order and including repeats, so
     * "@{CODE} @{TEXT}" gives [CODE, TEXT].
     */
    private List<String> parsePattern(String pattern) {
        List<String> list = new ArrayList<String>();
        int start;
        int fromIndex = 0;
        while(true) {
            start = pattern.indexOf("@{", fromIndex);
            if (start >= 0) {
                // Every @{ must be closed: with no } after it, end is -1 and substring throws.
                int end = pattern.indexOf("}", start);
                list.add(pattern.substring(start + 2, end));
                // Resuming the search from the closing brace moves past this marker, so the loop
                // always advances and ends.
                fromIndex = end;
            } else {
                break;
            }
        }
        return list;
    }
    
}
