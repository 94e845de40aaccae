package zhao.apkmodsplus.Utils;

public class DictNameComparator extends DictItemComparator
{

	@Override
	public int compareEntries(FileEntry _FileEntry1, FileEntry _FileEntry2)
	{
		int _int;
		if (_FileEntry1.isDirectory() || _FileEntry2.isDirectory())
		{
			_int = super.compareEntries(_FileEntry1, _FileEntry2);
		}
		else
		{
			String leftHand = FileUtils.getFileExtension(_FileEntry1.toString());
			String rightHand = FileUtils.getFileExtension(_FileEntry2.toString());

			if (leftHand.equals(rightHand))
			{
				_int = super.compareEntries(_FileEntry1, _FileEntry2);
			}
			else
			{
				_int = leftHand.compareToIgnoreCase(rightHand);
			}
		}

		return _int;

	}

}
