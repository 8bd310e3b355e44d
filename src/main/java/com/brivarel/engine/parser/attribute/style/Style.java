/*
 * Holds one element's style properties as public fields, reads them from the attributes of the
 * current XML element, and combines them with other styles. Construction builds one class-wide
 * attribute table of property names, and parse then reads values back from it by position, so the
 * registration order in init and the read order in parse must stay in step. Most int properties
 * use Attribute.NO_STYLE to mean unset, and copy, copyParentStyle and both merge methods rely on
 * inherit, which keeps a set value and otherwise falls back to another one. setDefaultValues gives
 * a root set of concrete values, copy fills unset values with built-in defaults, merge overlays
 * one style on another, and copyParentStyle pulls in the properties that pass from parent to
 * child.
 */
package com.brivarel.engine.parser.attribute.style;

import com.brivarel.engine.parser.attribute.AttrParser;
import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.engine.parser.core.KXmlParser;
import com.brivarel.engine.parser.iconcache.IconCacheObject;
import com.brivarel.platform.Settings;

public class Style {
	/**
	 * Shared by every Style instance; it is created on the first construction, and parse reads
	 * through it, so parse depends on at least one constructor having run.
	 */
	private static AttrParser mParser = null;
	public String id;
	/**
	 * Colour fields hold the int produced by parseColor, or NO_STYLE when the attribute was
	 * absent.
	 */
	public int color;
	public int visited_color;
	public int active_color;
	public int hover_color;
	/**
	 * Holds an Attribute.ALIGN_* code; text_align below uses the same codes.
	 */
	public int align;
	public int vertical_align;
	public int layout;
	public int background_color;
	public String background_image;
	public String default_image;
	public IconCacheObject background_image_object;
	public IconCacheObject default_image_object;
	public String active_background_image;
	public IconCacheObject active_background_image_object;
	/**
	 * One of 100, 200 or 300 from parsePriority, or whatever copy and merge carry over.
	 */
	public int priority;
	
	public int background_repeat;
	public int text_align;
	public int text_decoration;
	public int font_family;
	public int font_style;
	public int font_size;
	public int list_style_type;
	public String list_style_image;
	
	/**
	 * Shorthand padding; parse copies it into the four per-side fields when it is set.
	 */
	public int padding;
	public int padding_left;
	public int padding_top;
	public int padding_right;
	public int padding_bottom;
	public int border_style;
	public int border_width;
	public int border_color;
	public int active_border_color;
	public int border_left_style;
	public int border_left_width;
	public int border_left_color;
	public int border_right_style;
	public int border_right_width;
	public int border_right_color;
	public int border_top_style;
	public int border_top_width;
	public int border_top_color;
	public int border_bottom_style;
	public int border_bottom_width;
	public int border_bottom_color;
	public int margin;
	public int margin_left;
	public int margin_top;
	public int margin_right;
	public int margin_bottom;
	
	/**
	 * Either Attribute.SIZE_AUTO, a plain size, or a negated number that stands for a percentage,
	 * as produced by parseSize.
	 */
	public int width;
	public int height;
	public int line_height;
	
	public int position;
	public int left;
	public int top;
	public int right;
	public int bottom;
	
	/**
	 * False only when the attribute read "hidden"; copyParentStyle and merge let a false value
	 * spread from parent to child but never turn it back to true.
	 */
	public boolean visibility;
	/**
	 * Set from the display attribute; like visibility it only spreads one way, here from false to
	 * true.
	 */
	public boolean inline;
	
	/**
	 * Construction has the side effect of building the shared attribute table the first time any
	 * Style is created.
	 */
	public Style() {
		init();
	}
	/**
	 * The null check makes the name registration happen once for the whole class, not once per
	 * instance.
	 */
	private void init() {
		if (mParser == null) {
			mParser = new AttrParser();
			init(mParser);
		}
	}
	// registration order must match the read order in parse()
	private void init(AttrParser parser) {
		// Slot 0; parse reads id with the first getValue call.
		parser.registerName("id");
		
		parser.registerName("color");
		parser.registerName("visited-color");
		parser.registerName("active-color");
		parser.registerName("hover-color");
		parser.registerName("align");
		parser.registerName("vertical-align");
		parser.registerName("layout");
		parser.registerName("background-color");
		// default-image is registered before background-image, and parse reads them in that same
		// order even though the fields are declared the other way round.
		parser.registerName("default-image");
		parser.registerName("background-image");
		parser.registerName("active-background-image");
		parser.registerName("priority");

		parser.registerName("background-repeat");
		parser.registerName("text-align");
		parser.registerName("text-decoration");
		parser.registerName("font-family");
		parser.registerName("font-style");
		parser.registerName("font-size");
		parser.registerName("list-style-type");
		parser.registerName("list-style-image");
		
		// The shorthand comes first, then the four sides; parse skips those four slots when the
		// shorthand is set.
		parser.registerName("padding");
		parser.registerName("padding-left");
		parser.registerName("padding-top");
		parser.registerName("padding-right");
		parser.registerName("padding-bottom");
		parser.registerName("border-style");
		parser.registerName("border-width");
		parser.registerName("border-color");
		parser.registerName("active-border-color");
		parser.registerName("border-left-style");
		parser.registerName("border-left-width");
		parser.registerName("border-left-color");
		parser.registerName("border-right-style");
		parser.registerName("border-right-width");
		parser.registerName("border-right-color");
		parser.registerName("border-top-style");
		parser.registerName("border-top-width");
		parser.registerName("border-top-color");
		parser.registerName("border-bottom-style");
		parser.registerName("border-bottom-width");
		parser.registerName("border-bottom-color");
		parser.registerName("margin");
		parser.registerName("margin-left");
		parser.registerName("margin-top");
		parser.registerName("margin-right");
		parser.registerName("margin-bottom");
		
		parser.registerName("width");
		parser.registerName("height");
		parser.registerName("line-height");
		
		parser.registerName("position");
		parser.registerName("left");
		parser.registerName("top");
		parser.registerName("right");
		parser.registerName("bottom");
		
		parser.registerName("visibility");
		// Last slot; parse stores its value in the inline field.
		parser.registerName("display");
	}
	
	/**
	 * Builds this style from itself, replacing each unset value with a built-in default so the
	 * result has concrete values; the forced flag decides whether the layout-type properties come
	 * from itself or are reset. id and the icon object fields are left as they were.
	 */
	public void copy(Style itself, boolean forced) {
		if (itself == null) return;
		
		// Colours always come from itself when set; for example an unset itself.color gives
		// -16777216, the same value setDefaultValues uses.
		this.color = inherit(itself.color, -16777216);
		this.visited_color = inherit(itself.visited_color, -7829368);
		this.active_color = inherit(itself.active_color, -16776961);
		this.hover_color = inherit(itself.hover_color, -16711936);
		
		// With forced true, align, layout, background, images, priority and repeat come from
		// itself; images and priority are copied without any fallback.
		if (forced) {
			this.align = inherit(itself.align, Attribute.ALIGN_LEFT);
			this.vertical_align = inherit(itself.vertical_align, Attribute.ALIGN_TOP);
			this.layout = inherit(itself.layout, Attribute.LAYOUT_BOX_Y);
			this.background_color = inherit(itself.background_color, 0);
			this.background_image = itself.background_image;
			this.default_image = itself.default_image;
			this.active_background_image = itself.active_background_image;
			this.priority = itself.priority;
			this.background_repeat = inherit(itself.background_repeat, Attribute.BACKROUND_NOREPEAT);
		} else {
			this.align = Attribute.ALIGN_LEFT;
			this.vertical_align = Attribute.ALIGN_TOP;
			this.layout = Attribute.LAYOUT_BOX_Y;
			this.background_color = 0;
			this.background_image = null;
			this.default_image = null;
			this.active_background_image = null;
			this.priority = 100;
			this.background_repeat = Attribute.BACKROUND_NOREPEAT;
		}

		this.text_align = inherit(itself.text_align, Attribute.ALIGN_LEFT);
		this.text_decoration = inherit(itself.text_decoration, Attribute.TEXT_DECORATION_NONE);
		this.font_family = inherit(itself.font_family, Attribute.FONT_FAMILY_DEFAULT);
		this.font_style = inherit(itself.font_style, 0);
		this.font_size = inherit(itself.font_size, Attribute.FONT_SIZE_NORMAL);
		
		// The list style follows the same forced rule as the background group above.
		if (forced) {
			this.list_style_type = inherit(itself.list_style_type, Attribute.LIST_STYLE_SQUARE);
			this.list_style_image = itself.list_style_image;
		} else {
			this.list_style_type = Attribute.LIST_STYLE_SQUARE;
			this.list_style_image = null;
		}
		
		this.padding = inherit(itself.padding, 0);
		this.padding_left = inherit(itself.padding_left, 0);
		this.padding_top = inherit(itself.padding_top, 0);
		this.padding_right = inherit(itself.padding_right, 0);
		this.padding_bottom = inherit(itself.padding_bottom, 0);
		this.border_style = inherit(itself.border_style, Attribute.BORDER_STYLE_NONE);
		this.border_width = inherit(itself.border_width, 0);
		this.border_color = inherit(itself.border_color, -7829368);
		this.active_border_color = inherit(itself.active_border_color, -16776961);
		this.border_left_style = inherit(itself.border_left_style, Attribute.BORDER_STYLE_NONE);
		this.border_left_width = inherit(itself.border_left_width, 0);
		this.border_left_color = inherit(itself.border_left_color, -7829368);
		this.border_right_style = inherit(itself.border_right_style, Attribute.BORDER_STYLE_NONE);
		this.border_right_width = inherit(itself.border_right_width, 0);
		this.border_right_color = inherit(itself.border_right_color, -7829368);
		this.border_top_style = inherit(itself.border_top_style, Attribute.BORDER_STYLE_NONE);
		this.border_top_width = inherit(itself.border_top_width, 0);
		this.border_top_color = inherit(itself.border_top_color, -7829368);
		this.border_bottom_style = inherit(itself.border_bottom_style, Attribute.BORDER_STYLE_NONE);
		this.border_bottom_width = inherit(itself.border_bottom_width, 0);
		this.border_bottom_color = inherit(itself.border_bottom_color, -7829368);
		
		this.margin = inherit(itself.margin, 0);
		this.margin_left = inherit(itself.margin_left, 0);
		this.margin_top = inherit(itself.margin_top, 0);
		this.margin_right = inherit(itself.margin_right, 0);
		this.margin_bottom = inherit(itself.margin_bottom, 0);
		
		// Forced copies keep itself's size even if it is SIZE_AUTO; otherwise both sizes are reset
		// to SIZE_AUTO.
		if (forced) {
			this.width = itself.width;
			this.height = itself.height;
		} else {
			this.width = Attribute.SIZE_AUTO;
			this.height = Attribute.SIZE_AUTO;
		}

		this.line_height = inherit(itself.line_height, Attribute.LINE_HEIGHT_DEFAULT);
		// Position and offsets are copied raw, without inherit, so a NO_STYLE in the source stays
		// NO_STYLE here.
		this.position = itself.position;
		this.left = itself.left;
		this.top = itself.top;
		this.right = itself.right;
		this.bottom = itself.bottom;
		
		// Visibility and inline are taken as they stand, with no inheritance rule applied here.
		this.visibility = itself.visibility;
		this.inline = itself.inline;
	}
	
	/**
	 * Takes only the properties that pass from parent to child: colours except hover, background
	 * colour, font settings and line height, each with its built-in default if the parent left it
	 * unset. It expects a non-null parent.
	 */
	public void copyParentStyle(Style parent) {
		this.color = inherit(parent.color, -16777216);//inherit parent style which HTML normally inherits
		this.background_color = inherit(parent.background_color, 0);
		this.visited_color = inherit(parent.visited_color, -7829368);
		this.active_color = inherit(parent.active_color, -16776961);
		this.font_family = inherit(parent.font_family, Attribute.FONT_FAMILY_DEFAULT);
		this.font_style = inherit(parent.font_style, 0);
		this.font_size = inherit(parent.font_size, Attribute.FONT_SIZE_NORMAL);
		this.line_height = inherit(parent.line_height, Attribute.LINE_HEIGHT_DEFAULT);
		
		// A hidden parent hides this style, but a visible parent does not undo a hidden child.
		if (parent.visibility == false)
			this.visibility = false;
		if (parent.inline == true)
			this.inline = parent.inline;
	}
	
	/**
	 * For the inheritable properties, the order of precedence is own value, then the parent's
	 * value. Because copy already replaced own unset values with defaults, the parent's value only
	 * wins where itself was unset. Example: if itself.color is NO_STYLE and parent.color is
	 * #ff0000, this.color becomes the parent's colour. A null itself leaves the style unchanged.
	 */
	public void merge(Style itself, Style parent) {
		if (itself == null) return;
		
		// Both branches start from a forced copy, so width, images, borders and the other
		// non-inherited properties come only from itself.
		if (parent == null) {
			copy(itself, true);
		} else {
			copy(itself, true);
			// The fallback is the parent's raw value, not the default copy just wrote; for example
			// itself.font_size NO_STYLE and parent.font_size 18 gives 18.
			this.color = inherit(itself.color, parent.color);//inherit parent style which HTML normally inherits
			// If both itself and parent leave background_color unset, the result is NO_STYLE,
			// unlike copy, which would have written 0.
			this.background_color = inherit(itself.background_color, parent.background_color);
			this.visited_color = inherit(itself.visited_color, parent.visited_color);
			this.active_color = inherit(itself.active_color, parent.active_color);
			this.font_family = inherit(itself.font_family, parent.font_family);
			this.font_style = inherit(itself.font_style, parent.font_style);
			this.font_size = inherit(itself.font_size, parent.font_size);
			this.line_height = inherit(itself.line_height, parent.line_height);
			
			if (parent.visibility == false)
				this.visibility = false;
			if (parent.inline == true)
				this.inline = parent.inline;
		}
	}
	
	/**
	 * Overlays itself on the values this already holds: a set value in itself wins, an unset one
	 * keeps the current value, so the outcome depends on what this held before. list style,
	 * position, offsets and id are not touched. Example: this.padding_left 4 with
	 * itself.padding_left NO_STYLE stays 4, while 8 in itself gives 8.
	 */
	public void merge(Style itself) {
		this.color = inherit(itself.color, this.color);
		this.visited_color = inherit(itself.visited_color, this.visited_color);
		this.active_color = inherit(itself.active_color, this.active_color);
		this.hover_color = inherit(itself.hover_color, this.hover_color);
		this.align = inherit(itself.align, this.align);
		this.vertical_align = inherit(itself.vertical_align, this.vertical_align);
		this.layout = inherit(itself.layout, this.layout);
		this.background_color = inherit(itself.background_color, this.background_color);

		// Images use null as unset, matching parse, which stores null when the attribute is
		// absent.
		if (itself.background_image != null) this.background_image = itself.background_image;
		if (itself.default_image != null) this.default_image = itself.default_image;
		if (itself.active_background_image != null) this.active_background_image = itself.active_background_image;
		// parsePriority never returns NO_STYLE, so a parsed itself always overwrites priority,
		// with 200 when its attribute was absent.
		this.priority = inherit(itself.priority, this.priority);
		this.background_repeat = inherit(itself.background_repeat, this.background_repeat);
		this.text_align = inherit(itself.text_align, this.text_align);
		this.text_decoration = inherit(itself.text_decoration, this.text_decoration);
		this.font_family = inherit(itself.font_family, this.font_family);
		this.font_style = inherit(itself.font_style, this.font_style);
		this.font_size = inherit(itself.font_size, this.font_size);
		
		this.padding = inherit(itself.padding, this.padding);
		this.padding_left = inherit(itself.padding_left, this.padding_left);
		this.padding_top = inherit(itself.padding_top, this.padding_top);
		this.padding_right = inherit(itself.padding_right, this.padding_right);
		this.padding_bottom = inherit(itself.padding_bottom, this.padding_bottom);
		this.border_style = inherit(itself.border_style, this.border_style);
		this.border_width = inherit(itself.border_width, this.border_width);
		this.border_color = inherit(itself.border_color, this.border_color);
		this.active_border_color = inherit(itself.active_border_color, this.active_border_color);
		this.border_left_style = inherit(itself.border_left_style, this.border_left_style);
		this.border_left_width = inherit(itself.border_left_width, this.border_left_width);
		this.border_left_color = inherit(itself.border_left_color, this.border_left_color);
		this.border_right_style = inherit(itself.border_right_style, this.border_right_style);
		this.border_right_width = inherit(itself.border_right_width, this.border_right_width);
		this.border_right_color = inherit(itself.border_right_color, this.border_right_color);
		this.border_top_style = inherit(itself.border_top_style, this.border_top_style);
		this.border_top_width = inherit(itself.border_top_width, this.border_top_width);
		this.border_top_color = inherit(itself.border_top_color, this.border_top_color);
		this.border_bottom_style = inherit(itself.border_bottom_style, this.border_bottom_style);
		this.border_bottom_width = inherit(itself.border_bottom_width, this.border_bottom_width);
		this.border_bottom_color = inherit(itself.border_bottom_color, this.border_bottom_color);
		
		this.margin = inherit(itself.margin, this.margin);
		this.margin_left = inherit(itself.margin_left, this.margin_left);
		this.margin_top = inherit(itself.margin_top, this.margin_top);
		this.margin_right = inherit(itself.margin_right, this.margin_right);
		this.margin_bottom = inherit(itself.margin_bottom, this.margin_bottom);

		// Sizes use SIZE_AUTO as unset, which is also what parseSize returns for a missing
		// attribute.
		if (itself.width != Attribute.SIZE_AUTO) this.width = itself.width;
		if (itself.height != Attribute.SIZE_AUTO) this.height = itself.height;
		
		this.line_height = inherit(itself.line_height, this.line_height);
		// parseVisibility gives true when absent, so only an explicit "hidden" in itself changes
		// this field.
		if (itself.visibility == false) 
			this.visibility = false;
		if (itself.inline == true)
			this.inline = itself.inline;
	}
	
	// NO_STYLE marks a value that was not set
	private int inherit(int newData, int parentData) {
		// A field whose real value equals Attribute.NO_STYLE is therefore treated as unset and
		// replaced.
		return newData == Attribute.NO_STYLE ? parentData : newData; 
	}
		
	/**
	 * These are the built-in values used for a root style. Position starts as unset (NO_STYLE)
	 * rather than as a concrete default.
	 */
	public void setDefaultValues() {
		// Clearing id as well means a reused style starts without the previous element's id.
		id = null;
		
		this.color = -16777216;
		this.visited_color = -7829368;
		this.active_color = -16776961;
		this.hover_color = -16711936;
		this.align = Attribute.ALIGN_LEFT;
		this.vertical_align = Attribute.ALIGN_TOP;
		this.layout = Attribute.LAYOUT_BOX_Y;
		this.background_color = 0;
		this.background_image = null;
		this.default_image = null;
		this.active_background_image = null;
		// 200 is the same value parsePriority gives for "medium" or an absent attribute.
		this.priority = 200;
		this.background_repeat = Attribute.BACKROUND_NOREPEAT;
		this.text_align = Attribute.ALIGN_LEFT;
		this.text_decoration = Attribute.TEXT_DECORATION_NONE;
		this.font_family = Attribute.FONT_FAMILY_DEFAULT;
		this.font_style = 0;
		this.font_size = Attribute.FONT_SIZE_NORMAL;
		this.list_style_type = Attribute.LIST_STYLE_SQUARE;
		this.list_style_image = null;
		
		this.padding = 0;
		this.padding_left = 0;
		this.padding_top = 0;
		this.padding_right = 0;
		this.padding_bottom = 0;
		this.border_style = Attribute.BORDER_STYLE_NONE;
		this.border_width = 0;
		this.border_color = -7829368;
		this.active_border_color = -16776961;
		this.border_left_style = Attribute.BORDER_STYLE_NONE;
		this.border_left_width = 0;
		this.border_left_color = -7829368;
		this.border_right_style = Attribute.BORDER_STYLE_NONE;
		this.border_right_width = 0;
		this.border_right_color = -7829368;
		this.border_top_style = Attribute.BORDER_STYLE_NONE;
		this.border_top_width = 0;
		this.border_top_color = -7829368;
		this.border_bottom_style = Attribute.BORDER_STYLE_NONE;
		this.border_bottom_width = 0;
		this.border_bottom_color = -7829368;
		
		this.margin = 0;
		this.margin_left = 0;
		this.margin_top = 0;
		this.margin_right = 0;
		this.margin_bottom = 0;
		
		this.padding = 0;
		this.padding = 0;	
		
		this.width = Attribute.SIZE_AUTO;
		this.height = Attribute.SIZE_AUTO;
		
		this.line_height = Attribute.LINE_HEIGHT_DEFAULT;
		this.position = Attribute.NO_STYLE;
		// Offsets start at 0 while position stays unset.
		this.left = 0;
		this.top = 0;
		this.right = 0;
		this.bottom = 0;
        
		this.visibility = true;
		this.inline = false;
	}
	
	/**
	 * Reads every registered attribute of the element the KXmlParser is positioned on and
	 * overwrites all parsed fields, including with NO_STYLE for absent attributes, so existing
	 * values are not preserved.
	 */
	public void parse(KXmlParser kParser) {
		int index = 0;
		AttrParser parser = mParser;
		// initValues must run before any getValue call, and resetValues at the end clears the
		// shared table for the next element.
		parser.initValues(kParser);

		// index walks the registered names in order; each property consumes exactly one slot.
		this.id = parser.getValue(index++);
		
		this.color = parseColor(parser.getValue(index++));
		this.visited_color = parseColor(parser.getValue(index++));
		this.active_color = parseColor(parser.getValue(index++));
		this.hover_color = parseColor(parser.getValue(index++));
		this.align = parseAlign(parser.getValue(index++));
		this.vertical_align = parseVerticalAlign(parser.getValue(index++));
		this.layout = parseLayout(parser.getValue(index++));
		this.background_color = parseColor(parser.getValue(index++));
		// Size keywords become a resource path; the background images below are kept as raw
		// strings.
		this.default_image = parserDefaultImage(parser.getValue(index++));
		this.background_image = parser.getValue(index++);
		this.active_background_image = parser.getValue(index++);
		// An absent priority still yields 200, never NO_STYLE.
		this.priority = parsePriority(parser.getValue(index++));
		
		this.background_repeat = parseBackgroundRepeat(parser.getValue(index++));
		this.text_align = parseAlign(parser.getValue(index++));
		this.text_decoration = parseTextDecoration(parser.getValue(index++));
		this.font_family = parseFontFamily(parser.getValue(index++));
		this.font_style = parseFontStyle(parser.getValue(index++));
		this.font_size = parseFontSize(parser.getValue(index++));
		this.list_style_type = parseListStyleType(parser.getValue(index++));
		// Stored as the raw attribute string, or null when absent.
		this.list_style_image = parser.getValue(index++);
		
		this.padding = parseInt(parser.getValue(index++));
		// A shorthand padding of NO_STYLE (unset or invalid) falls back to the four per-side
		// values. Any other value overrides all four sides, even if they are given explicitly.
		if (this.padding == Attribute.NO_STYLE) {
			this.padding_left = parseInt(parser.getValue(index++));
			this.padding_top = parseInt(parser.getValue(index++));
			this.padding_right = parseInt(parser.getValue(index++));
			this.padding_bottom = parseInt(parser.getValue(index++));
		} else {
			this.padding_left = this.padding;
			this.padding_top = this.padding;
			this.padding_right = this.padding;
			this.padding_bottom = this.padding;
			// Skipping the four per-side slots keeps index aligned; without it border-style would
			// be read from the padding-left slot and every later property would shift by four.
			index += 4;
		}
		// This check runs after both branches. A negative side value, which here can only come from
		// a "%n" percentage, is turned into NO_STYLE (unset), so margins and paddings never hold
		// percentages.
		this.padding_left = validateMarginPadding(this.padding_left);
		this.padding_top = validateMarginPadding(this.padding_top);
		this.padding_right = validateMarginPadding(this.padding_right);
		this.padding_bottom = validateMarginPadding(this.padding_bottom);
		
		this.border_style = parseBorderStyle(parser.getValue(index++));
		// Border width keywords map to 1, 2 or 4; see parseBorderWidth.
		this.border_width = parseBorderWidth(parser.getValue(index++));
		this.border_color = parseColor(parser.getValue(index++));
		this.active_border_color = parseColor(parser.getValue(index++));
		// The BORDER_STYLE_NONE code is what parseBorderStyle returns for an unrecognised style.
		// When the border width is forced to 0 here, the per-side widths below take 0 instead of
		// staying unset.
		if (this.border_style == Attribute.BORDER_STYLE_NONE)
			this.border_width = 0;// no border style: width 0, which unset border sides then take over
		
		this.border_left_style = parseBorderStyle(parser.getValue(index++));
		this.border_left_width = parseBorderWidth(parser.getValue(index++));
		this.border_left_color = parseColor(parser.getValue(index++));
		
		this.border_right_style = parseBorderStyle(parser.getValue(index++));
		this.border_right_width = parseBorderWidth(parser.getValue(index++));
		this.border_right_color = parseColor(parser.getValue(index++));
		
		this.border_top_style = parseBorderStyle(parser.getValue(index++));
		this.border_top_width = parseBorderWidth(parser.getValue(index++));
		this.border_top_color = parseColor(parser.getValue(index++));
		
		this.border_bottom_style = parseBorderStyle(parser.getValue(index++));
		this.border_bottom_width = parseBorderWidth(parser.getValue(index++));
		this.border_bottom_color = parseColor(parser.getValue(index++));
		
		// Only widths fall back to the shorthand; per-side styles and colours stay as parsed.
		// Example: border-width="thick" with no border-left-width gives border_left_width 4, while
		// an explicit border-left-width="1" stays 1.
		if (this.border_left_width == Attribute.NO_STYLE && this.border_width != Attribute.NO_STYLE)
			this.border_left_width = this.border_width;// if border-*-width is not set, it will be inherited from border-width
		if (this.border_right_width == Attribute.NO_STYLE && this.border_width != Attribute.NO_STYLE)
			this.border_right_width = this.border_width;// if border-*-width is not set, it will be inherited from border-width
		if (this.border_top_width == Attribute.NO_STYLE && this.border_width != Attribute.NO_STYLE)
			this.border_top_width = this.border_width;// if border-*-width is not set, it will be inherited from border-width
		if (this.border_bottom_width == Attribute.NO_STYLE && this.border_width != Attribute.NO_STYLE)
			this.border_bottom_width = this.border_width;// if border-*-width is not set, it will be inherited from border-width
		
		// Margins follow the same shorthand, slot-skipping and negative-value rules as padding
		// above.
		this.margin = parseInt(parser.getValue(index++));
		if (this.margin == Attribute.NO_STYLE) {
			this.margin_left = parseInt(parser.getValue(index++));
			this.margin_top = parseInt(parser.getValue(index++));
			this.margin_right = parseInt(parser.getValue(index++));
			this.margin_bottom = parseInt(parser.getValue(index++));
		} else {
			this.margin_left = this.margin;
			this.margin_top = this.margin;
			this.margin_right = this.margin;
			this.margin_bottom = this.margin;
			index += 4;
		}
		this.margin_left = validateMarginPadding(this.margin_left);
		this.margin_top = validateMarginPadding(this.margin_top);
		this.margin_right = validateMarginPadding(this.margin_right);
		this.margin_bottom = validateMarginPadding(this.margin_bottom);
		
		// Width and height can hold negated percentages, unlike margins and paddings.
		this.width = parseSize(parser.getValue(index++));
		this.height = parseSize(parser.getValue(index++));

		// Absent or invalid line height stays NO_STYLE; copy later fills in LINE_HEIGHT_DEFAULT.
		this.line_height = parseInt(parser.getValue(index++));
		
		this.position = parserPosition(parser.getValue(index++));
		// Offsets go through parseInt, so "%n" gives -n and text starting with "-" gives NO_STYLE.
		this.left = parseInt(parser.getValue(index++));
		this.top = parseInt(parser.getValue(index++));
		this.right = parseInt(parser.getValue(index++));
		this.bottom = parseInt(parser.getValue(index++));
		
		// Absent visibility reads as true and absent display as false, so neither is ever unset.
		this.visibility = parseVisibility(parser.getValue(index++));
		this.inline = parseDisplay(parser.getValue(index++));
		
		// Must run after the last read so the shared table does not carry this element's values
		// into the next parse.
		parser.resetValues();
	}
	
	// "%n" yields -n (percentage); "auto" and invalid values yield SIZE_AUTO
	private int parseSize(String data) {
		// Examples: "%50" gives -50, "120" gives 120, "auto" or "abc" gives SIZE_AUTO because the
		// NumberFormatException is caught.
		int ret = Attribute.SIZE_AUTO;
		if (data == null) return ret;
		try {
			if (data.startsWith("%")) {
				// A lone "%" fails to parse and ends in the catch, giving SIZE_AUTO.
				ret = Integer.parseInt(data.substring(1));
				ret = 0 - ret;
			} else if (data.equals("auto")) {
				ret = Attribute.SIZE_AUTO;
			} else {
				ret = Integer.parseInt(data);
			}
		} catch (Exception e) {
			ret = Attribute.SIZE_AUTO;
		}
		return ret;
	}
	// "%n" yields -n (percentage); negative and invalid values yield NO_STYLE
	private int parseInt(String data) {
		// Examples: "%25" gives -25, "12" gives 12, "-3" gives NO_STYLE, and "abc" gives NO_STYLE
		// through the catch.
		int ret = Attribute.NO_STYLE;
		if (data == null) return ret;
		try {
			if (data.startsWith("%")) {
				ret = Integer.parseInt(data.substring(1));
				ret = 0 - ret;
			} else if (data.startsWith("-")) {
				ret = Attribute.NO_STYLE;
		    } else {
				ret = Integer.parseInt(data);
			}
		} catch (Exception e) {
			ret = Attribute.NO_STYLE;
		}
		return ret;
	}
	
	private int parsePriority(String value) {
		// Keywords are matched exactly; anything other than "high" or "low", including null, gives
		// 200.
		int ret = 200;
		if (value == null) return ret;
		if (value.equals("high"))
			ret = 300;
		else if (value.equals("medium"))
			ret = 200;
		else if (value.equals("low"))
			ret = 100;
		else
			ret = 200;
		return ret;
	}
	
	private int parserPosition(String data) {
		int ret = Attribute.NO_STYLE;
		if (data == null) return ret;
		
		return ret;
	}
	
	/**
	 * Null means the attribute is absent (NO_STYLE), while any unrecognised string means the
	 * BORDER_STYLE_NONE style. The two cases are handled differently later in parse.
	 */
	private int parseBorderStyle(String data) {
		int ret = Attribute.NO_STYLE;
		if (data == null) return ret;
		
		// Matching is case-sensitive, so "Solid" falls through to BORDER_STYLE_NONE.
		if (data.equals("solid"))
			ret = Attribute.BORDER_STYLE_SOLID;
		else if (data.equals("round"))
			ret = Attribute.BORDER_STYLE_ROUND;
		else if (data.equals("shadow"))
			ret = Attribute.BORDER_STYLE_SHADOW;
		else if (data.equals("round-shadow"))
			ret = Attribute.BORDER_STYLE_ROUND_SHADOW;
		else if (data.equals("hidden"))
			ret = Attribute.BORDER_STYLE_HIDDEN;
		else
			ret = Attribute.BORDER_STYLE_NONE;
		
		return ret;
	}
	
	private int parseBorderWidth(String data) {
		int ret = Attribute.NO_STYLE;
		if (data == null) return ret;
		
		// Once a value is present the result defaults to 1, so text that is neither a keyword nor
		// a number, such as "wide", gives 1 rather than NO_STYLE; "3" gives 3.
		ret = 1;
		try {
			if (data.equals("thin"))
				ret = 1;
			else if (data.equals("medium"))
				ret = 2;
			else if (data.equals("thick"))
				ret = 4;
			else
				ret = Integer.parseInt(data);
		} catch (Exception e) {}
		
		return ret;
	}
	
	private boolean parseVisibility(String data) {
		// Only the exact string "hidden" gives false; any other present value gives true.
		boolean ret = true;
		if (data == null) return ret;
		
		if (data.equals("hidden"))
			ret = false;
		else if (data.equals("visible"))
			ret = true;
		else
			ret = true;
		
		return ret;
	}
	
	private boolean parseDisplay(String data) {
		boolean ret = false;
		if (data == null) return ret;
		
		// Lower-casing makes the match case-insensitive, so "INLINE" also gives true.
		data = data.toLowerCase();
		if (data.equals("inline"))
			ret = true;
		else
			ret = false;
		
		return ret;
	}
	
	private String parserDefaultImage(String data) {
		// Only the five size keywords map to a resource path; any other value gives null, which
		// merge treats as unset.
		String ret = null;
		if (data == null) return ret;
		
		if (data.equals("tiny")) {
			ret = "res://imageload/default5050.png";
		} else if (data.equals("small")) {
			ret = "res://imageload/default100100.png";
		} else if (data.equals("medium")) {
			ret = "res://imageload/default120120.png";
		} else if (data.equals("large")) {
			ret = "res://imageload/default150150.png";
		} else if (data.equals("huge")) {
			ret = "res://imageload/default300300.png";
		}
		return ret;
	}

	/**
	 * Example: "#80ff0000" is read as a long and truncated to int, giving 0x80ff0000. Six digits,
	 * such as "#ff0000", are opaque, like the defaults such as -16777216. A malformed hex value or
	 * a named colour gives -16777216, and "transparent" gives 0.
	 */
	private int parseColor(String dat) {
		int ret = Attribute.NO_STYLE;
		if (dat == null) return ret;
		
		// Lower-casing lets "#FF0000" and "Transparent" match the same as their lower-case forms.
		dat = dat.toLowerCase();
		if (dat.startsWith("#")) {
			ret = -16777216;
			try {
				long l_color = Long.parseLong(dat.substring(1), 16);
				ret = (int)l_color;
				// The length counts the "#", so 7 means six hex digits; a three-digit form such as
				// "#f00" gets no alpha bits added and stays the plain number 0xf00.
				if (dat.length() == 7) ret |= 0xFF000000;
			} catch (Exception e) {}
			return ret;
		} else if (dat.equals("transparent")) {
			ret = 0;
		} else {
			ret = -16777216;
			return ret;
		}
		
		return ret;
	}
	
	private int parseBackgroundRepeat(String repeat) {
		// Only "repeat-x" and "repeat-y" select repeating; any other present value gives
		// BACKROUND_NOREPEAT.
		int ret = Attribute.NO_STYLE;
		if (repeat == null) return ret;
		
		if (repeat.equals("repeat-x"))
			ret = Attribute.BACKROUND_REPEAT_X;
		else if (repeat.equals("repeat-y"))
			ret = Attribute.BACKROUND_REPEAT_Y;
		else
			ret = Attribute.BACKROUND_NOREPEAT;
		
		return ret;
	}
	
	private int parseAlign(String align) {
		// Shared by align and text-align; matching is case-sensitive and an unknown value gives
		// ALIGN_LEFT.
		int ret = Attribute.NO_STYLE;
		if (align == null) return ret;
		
		if (align.equals("left"))
			ret = Attribute.ALIGN_LEFT;
		else if (align.equals("center"))
			ret = Attribute.ALIGN_CENTER;
		else if (align.equals("right"))
			ret = Attribute.ALIGN_RIGHT;
		else
			ret = Attribute.ALIGN_LEFT;
		
		return ret;
	}
	
	private int parseVerticalAlign(String align) {
		// "center" gives the same ALIGN_CENTER code as horizontal centring; an unknown value gives
		// ALIGN_TOP.
		int ret = Attribute.NO_STYLE;
		if (align == null) return ret;
		
		if (align.equals("top"))
			ret = Attribute.ALIGN_TOP;
		else if (align.equals("center"))
			ret = Attribute.ALIGN_CENTER;
		else if (align.equals("bottom"))
			ret = Attribute.ALIGN_BOTTOM;
		else
			ret = Attribute.ALIGN_TOP;
		
		return ret;
	}
	
	private int parseLayout(String layout) {
		// An unknown value gives LAYOUT_BOX_Y, the same layout setDefaultValues and copy use.
		int ret = Attribute.NO_STYLE;
		if (layout == null) return ret;
		
		if (layout.equals("box-y"))
			ret = Attribute.LAYOUT_BOX_Y;
		else if (layout.equals("box-x"))
			ret = Attribute.LAYOUT_BOX_X;
		else if (layout.equals("grid"))
			ret = Attribute.LAYOUT_GRID;
		else if (layout.equals("flow"))
			ret = Attribute.LAYOUT_FLOW;
		else if (layout.equals("nature"))
			ret = Attribute.LAYOUT_NATURE;
		else if (layout.equals("absolute"))
			ret = Attribute.LAYOUT_ABSOLUTE;
		else
			ret = Attribute.LAYOUT_BOX_Y;
		
		return ret;
	}
	
	private int parseTextDecoration(String deco) {
		// Any present value that is not one of the four keywords gives TEXT_DECORATION_NONE.
		int ret = Attribute.NO_STYLE;
		if (deco == null) return ret;
		
		if (deco.equals("underline"))
			ret = Attribute.TEXT_DECORATION_UNDERLINE;
		else if (deco.equals("overline"))
			ret = Attribute.TEXT_DECORATION_OVERLINE;
		else if (deco.equals("line-through"))
			ret = Attribute.TEXT_DECORATION_LINE_THROUGH;
		else if (deco.equals("blink"))
			ret = Attribute.TEXT_DECORATION_BLINK;
		else
			ret = Attribute.TEXT_DECORATION_NONE;
		
		return ret;
	}
	
	private int parseFontFamily(String family) {
		// An unknown family name gives FONT_FAMILY_DEFAULT.
		int ret = Attribute.NO_STYLE;
		if (family == null) return ret;
		
		if (family.equals("sans-serif"))
			ret = Attribute.FONT_FAMILY_SANS_SERIF;
		else if (family.equals("serif"))
			ret = Attribute.FONT_FAMILY_SERIF;
		else
			ret = Attribute.FONT_FAMILY_DEFAULT;
		
		return ret;
	}
	
	private int parseFontStyle(String style) {
		// Codes are 0 for normal, 1 for bold and 2 for italic; an unknown value gives 0, the same
		// as the defaults.
		int ret = Attribute.NO_STYLE;
		if (style == null) return ret;
		
		if (style.equals("normal"))
			ret = 0;
		else if (style.equals("bold"))
			ret = 1;
		else if (style.equals("italic"))
			ret = 2;
		else
			ret = 0;
		
		return ret;
	}
	
	private int parseFontSize(String size) {
		// Keywords go through Settings.mapFontSize, while a number such as "14" is used as given
		// without mapping; any other text gives 0 rather than NO_STYLE, so inherit treats it as a
		// set value.
		int ret = Attribute.NO_STYLE;
		if (size == null) return ret;
		
		if (size.equals("small")) {
			ret = mapFontSize(Attribute.FONT_SIZE_SMALL);
		} else if (size.equals("normal")) {
			ret = mapFontSize(Attribute.FONT_SIZE_NORMAL);
		} else if (size.equals("large")) {
			ret = mapFontSize(Attribute.FONT_SIZE_LARGE);
		} else if (size.equals("huge")) {
			ret = mapFontSize(Attribute.FONT_SIZE_HUGE);
		} else {
			ret = 0;
			try {
				int d_size = Integer.parseInt(size);
				ret = d_size;
			} catch (Exception e) {}
		}
		
		return ret;
	}
	
	private int mapFontSize(int fontSize) {
		// Delegates to Settings so the keyword sizes follow the platform's mapping.
		return Settings.mapFontSize(fontSize);
	}
	
	private int parseListStyleType(String type) {
		// An unknown value gives LIST_STYLE_SQUARE, the same as the defaults in copy and
		// setDefaultValues.
		int ret = Attribute.NO_STYLE;
		if (type == null) return ret;
		
		if (type.equals("disc"))
			ret = Attribute.LIST_STYLE_DISC;
		else if (type.equals("circle"))
			ret = Attribute.LIST_STYLE_CIRCLE;
		else if (type.equals("square"))
			ret = Attribute.LIST_STYLE_SQUARE;
		else if (type.equals("decimal"))
			ret = Attribute.LIST_STYLE_DECIMAL;
		else if (type.equals("lower-alpha"))
			ret = Attribute.LIST_STYLE_LOWER_ALPHA;
		else if (type.equals("upper-alpha"))
			ret = Attribute.LIST_STYLE_UPPER_ALPHA;
		else
			ret = Attribute.LIST_STYLE_SQUARE;
		
		return ret;
	}
	
	private int validateMarginPadding(int value) {
		// Zero and positive values are kept; any negative value, such as -10 from "%10", becomes
		// NO_STYLE.
		if (value < 0) {
			value = Attribute.NO_STYLE;
		}
		return value;
	}
}
