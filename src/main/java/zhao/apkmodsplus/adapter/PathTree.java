package zhao.apkmodsplus.adapter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Builds one map per depth from the archive names. The current position lives in
 * DirectoryAdapter's static stack.
 */
public class PathTree {

    // One map per depth, from each entry path to its parent directory path
    private List levels;
    public Comparator comparator;
    final DirectoryAdapter adapter;

    /**
     * Concatenates the pushed segments with no separator, so each pushed segment must end in "/"
     * to match parent keys such as "res/layout/".
     */
    private String joinPath(Stack stack, String s){
        StringBuilder stringbuilder = new StringBuilder("");
        String s1;
        for(Iterator iterator = stack.iterator(); iterator.hasNext(); stringbuilder.append(s1))
            s1 = (String)iterator.next();

        return stringbuilder.toString();
    }

    /**
     * Returns the names whose parent is s, read from the map at the current depth. Directory names
     * keep their trailing "/"; file names do not. For example, at depth 1 with s = "res/", the
     * child "res/layout/" yields "layout/".
     */
    private List childrenOf(String s){
        ArrayList arraylist;
        Map map;
        arraylist = new ArrayList();
        map = null;

        // A depth past the last level (its folder emptied) has no map and lists nothing
        while(DirectoryAdapter.stackDepth >= 0 && DirectoryAdapter.stackDepth < levels.size()){
            map = (Map)levels.get(DirectoryAdapter.stackDepth);
            if(map != null)
                break;
            popDir();
        }
        Iterator iterator;
        String s2;
        int i;
        if(map != null)
        {
            iterator = map.keySet().iterator();
            while(iterator.hasNext()){
                s2 = (String)iterator.next();
                if(s.equals(map.get(s2))){
                    // Directory keys end with "/", so skip it when looking for the name start
                    if(s2.endsWith("/"))
                        i = s2.lastIndexOf("/", -2 + s2.length());
                    else
                        i = s2.lastIndexOf("/");
                    // Top-level names have no earlier "/" and are kept whole.
                    if(i != -1)
                        s2 = s2.substring(i + 1);
                    arraylist.add(s2);
                }
            }

        }
        return arraylist;
    }

    public List currentChildren(){
        String s = currentPath();
        return childrenOf(s);
    }

    /**
     * Depth and stack always move together, so stackDepth equals the stack size.
     */
    public void pushDir(String s){
        DirectoryAdapter.stackDepth++;
        DirectoryAdapter.pathStack.push(s);
    }

    public String currentPath(){
        return joinPath(DirectoryAdapter.pathStack, "/");
    }

    public boolean isDirPath(String s){
        return s.endsWith("/");
    }

    /**
     * At the root this pops nothing and returns null.
     */
    public String popDir(){
        String s = null;
        if(DirectoryAdapter.stackDepth > 0){
            DirectoryAdapter.stackDepth--;
            s = (String)DirectoryAdapter.pathStack.pop();
        }
        return s;
    }

    public PathTree(DirectoryAdapter directoryadapter){
        adapter = directoryadapter;
        comparator = new DirectoryFirstComparator(this);
        // Only the first tree creates the stack and resets depth to 0. Later trees resume at the
        // shared path.
        if(DirectoryAdapter.pathStack == null)
        {
            DirectoryAdapter.pathStack = new Stack();
            DirectoryAdapter.stackDepth = 0;
        }
        levels = new ArrayList();
        Iterator iterator = directoryadapter.entryMap.keySet().iterator();
        do {
            if(!iterator.hasNext()){
                break;
            }
            String s = (String)iterator.next();
            // split drops a trailing empty segment, so "a/b/" gives [a, b].
            String as[] = s.split("/");
            int i = as.length;
            String s1 = "";
            int j = 0;
            while(j < i)
            {
                String s2 = as[j];
                Map hashmap;
                String s4;
                // A new depth gets its own map the first time a name reaches it.
                if(j >= levels.size()){
                    hashmap = new HashMap();
                    // Only a last segment that is itself an entry name (a file) is stored without
                    // "/". Every other prefix becomes a directory key ending in "/". Repeated
                    // prefixes overwrite the same key with the same parent.
                    if(directoryadapter.entryMap.containsKey((new StringBuilder(String.valueOf(s1))).append(s2).toString()) && j + 1 == i)
                        s4 = (new StringBuilder(String.valueOf(s1))).append(s2).toString();
                    else
                        s4 = (new StringBuilder(String.valueOf(s1))).append(s2).append("/").toString();
                    hashmap.put(s4, s1);
                    levels.add(hashmap);
                    s1 = (new StringBuilder(String.valueOf(s1))).append(s2).append("/").toString();
                } else{
                    hashmap = (Map)levels.get(j);
                    if(directoryadapter.entryMap.containsKey((new StringBuilder(String.valueOf(s1))).append(s2).toString()) && j + 1 == i)
                        s4 = (new StringBuilder(String.valueOf(s1))).append(s2).toString();
                    else
                        s4 = (new StringBuilder(String.valueOf(s1))).append(s2).append("/").toString();
                    hashmap.put(s4, s1);
                    s1 = (new StringBuilder(String.valueOf(s1))).append(s2).append("/").toString();
                }
                j++;
            }
        } while(true);
    }
}
