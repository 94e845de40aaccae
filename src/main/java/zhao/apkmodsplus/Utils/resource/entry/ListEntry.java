/*
 * Public mutable fields: the loaders fill the first four through the constructor, and
 * Arsc.saveEntries later reads key and newValue back.
 */
package zhao.apkmodsplus.Utils.resource.entry;

/**
 * One listed string: key is unique, text the value, group the value of the group selector, name the
 * configuration (arsc), newValue the edit to save (null = unchanged).
 */
public class ListEntry {
	public String key, text, group, name, newValue;

	public ListEntry(String key, String text, String group, String name) {
		this.key = key;
		this.text = text;
		this.group = group;
		this.name = name;
	}
}
