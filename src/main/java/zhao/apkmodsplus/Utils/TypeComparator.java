/*
 * Sorts file entries by extension, ignoring case, so a.txt comes before b.zip; directories and
 * equal extensions fall back to NameComparator's order.
 */
package zhao.apkmodsplus.Utils;

public class TypeComparator extends NameComparator
{

	@Override
	public int compareEntries(FileEntry entry1, FileEntry entry2)
	{
		int result;
		// One directory in the pair is enough to use the parent's order.
		if (entry1.isDirectory() || entry2.isDirectory())
		{
			result = super.compareEntries(entry1, entry2);
		}
		else
		{
			String leftHand = FileUtils.getFileExtension(entry1.toString());
			String rightHand = FileUtils.getFileExtension(entry2.toString());

			if (leftHand.equals(rightHand))
			{
				result = super.compareEntries(entry1, entry2);
			}
			else
			{
				result = leftHand.compareToIgnoreCase(rightHand);
			}
		}

		return result;

	}

}
