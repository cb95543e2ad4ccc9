package com.renlavex.babyworks.plist;

import com.renlavex.babyworks.base.Area;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析 area.plist：根 <plist><array> 中的每个 <dict> 是一个地区，
 * <key> 后面跟 <string>/<true/>/<false/>，或者 <array>（子地区，键为 child）。
 * 地区通过 Area.put(...) 填充；getArrayResult() 返回最外层的地区列表。
 */
public class AreaPlistHandler extends DefaultHandler {

	/**
	 * One open <array> or <dict>. For a dict, key is the last <key> not yet given a value.
	 */
	private static class Frame {
		final ArrayList<Area> array;
		final Area dict;
		String key;

		Frame(ArrayList<Area> array, Area dict) {
			this.array = array;
			this.dict = dict;
		}
	}

	private final LinkedList<Frame> stack = new LinkedList<Frame>();
	private final StringBuilder text = new StringBuilder();
	private boolean collecting = false;
	private ArrayList<Area> result;

	/**
	 * 最外层的地区列表；没有解析到时为空列表。
	 */
	public ArrayList<Area> getArrayResult() {
		if (result == null) {
			return new ArrayList<Area>();
		}
		return result;
	}

	/**
	 * The plist DOCTYPE names an external DTD; it is not fetched.
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startDocument() throws SAXException {
		stack.clear();
		result = null;
		text.setLength(0);
		collecting = false;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		String name = nameOf(localName, qName);
		Frame top = stack.peek();
		if (name.equals("array")) {
			ArrayList<Area> list = new ArrayList<Area>();
			if (top == null) {
				if (result == null) {
					result = list;
				}
			} else if (top.dict != null && top.key != null) {
				// sets the area's child list; the dicts inside are added to this same list
				top.dict.put(top.key, list);
				top.key = null;
			}
			stack.push(new Frame(list, null));
		} else if (name.equals("dict")) {
			Area area = new Area();
			if (top != null && top.array != null) {
				top.array.add(area);
			} else if (top != null && top.dict != null) {
				// a dict as a dict's value: the area keeps it as a sub-area when child is set
				if (top.key != null && top.dict.getChild() != null) {
					top.dict.put(top.key, area);
				}
				top.key = null;
			}
			stack.push(new Frame(null, area));
		} else if (name.equals("true") || name.equals("false")) {
			if (top != null && top.dict != null && top.key != null) {
				top.dict.put(top.key, name.equals("true"));
				top.key = null;
			}
		} else if (name.equals("key") || name.equals("string") || name.equals("integer")
				|| name.equals("real") || name.equals("date")) {
			text.setLength(0);
			collecting = true;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (collecting) {
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String name = nameOf(localName, qName);
		Frame top = stack.peek();
		if (name.equals("array") || name.equals("dict")) {
			if (!stack.isEmpty()) {
				stack.pop();
			}
		} else if (name.equals("key")) {
			collecting = false;
			if (top != null && top.dict != null) {
				top.key = text.toString();
			}
		} else if (name.equals("string") || name.equals("integer")
				|| name.equals("real") || name.equals("date")) {
			collecting = false;
			if (top != null && top.dict != null && top.key != null) {
				top.dict.put(top.key, text.toString());
				top.key = null;
			}
		}
	}

	private static String nameOf(String localName, String qName) {
		if (qName != null && qName.length() > 0) {
			return qName;
		}
		return localName == null ? "" : localName;
	}
}
