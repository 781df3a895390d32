/*
 * Keeps a static registry that maps title names to template strings, and fills {key} placeholders
 * in a stored template on request.
 */
package net.dorveza.DorvezaCore.titles.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Titles
{
	private static Map<String, String> titles = new HashMap<>();

	public static void addTitle (String titleName, String titleValue)
	{
		// Adding under an existing name replaces its template.
		titles.put(titleName, titleValue);
	}

	public static String getTitle (String titleName)
	{
		return titles.get(titleName);
	}

	public static String formatTitle (String title, Map<String, String> replacements)
	{
		String sTitle = titles.get(title);

		if (sTitle == null)
		{
			// An unknown title name gives null, and no replacement is attempted.
			return null;
		}

		for (Map.Entry<String, String> replacement : replacements.entrySet())
		{
			// Each key is wrapped in braces before replacing. With template "{name} the Brave" and
			// name mapped to Ann, the result is "Ann the Brave". Placeholders with no entry stay
			// as written.
			sTitle = sTitle.replace("{" + replacement.getKey() + "}", replacement.getValue());
		}

		return sTitle;
	}

	public static String formatTitle (String title, String search, String replace)
	{
		return formatTitle(title, Collections.singletonMap(search, replace));
	}

	public static Map<String, String> getAllTitles() {
		// Returns the registry map itself, so changes made through it alter the stored titles.
		return titles;
	}
}
