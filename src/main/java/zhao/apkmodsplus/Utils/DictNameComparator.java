package zhao.apkmodsplus.Utils;

public class DictNameComparator extends DictItemComparator
{

	@Override
	public int compare(FileEntry _FileEntry1, FileEntry _FileEntry2)
	{
		int _int;
		if (_FileEntry1.isDirectory() || _FileEntry2.isDirectory())
		{
			_int = super.compare(_FileEntry1, _FileEntry2);
		}
		else
		{
			String leftHand = FileUtils.toSortKey(_FileEntry1.toString());
			String rightHand = FileUtils.toSortKey(_FileEntry2.toString());

			if (leftHand.equals(rightHand))
			{
				_int = super.compare(_FileEntry1, _FileEntry2);
			}
			else
			{
				_int = leftHand.compareToIgnoreCase(rightHand);
			}
		}

		return _int;

	}

}
