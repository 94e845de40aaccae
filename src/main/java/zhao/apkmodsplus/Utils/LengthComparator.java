/*
 * Orders strings by length, then lexicographically, through a raw Comparator whose arguments are
 * cast to String.
 */
package zhao.apkmodsplus.Utils;

import java.util.Comparator;

public class LengthComparator implements Comparator
{

  @Override
  public int compare(Object lhs, Object rhs)
  {
    // Non-String arguments throw ClassCastException here.
    return compareByLength((String)lhs, (String)rhs);
  }

  // shorter strings first, equal lengths ordered lexicographically
  public int compareByLength(String s1, String s2)
  {
    int i = s1.length() - s2.length();
    return i == 0 ? s1.compareTo(s2) : i;
  }
}
