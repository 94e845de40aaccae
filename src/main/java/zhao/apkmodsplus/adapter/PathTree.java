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
     * Concatenates the pushed segments without using separator, so each pushed segment must end
     * in "/" to match parent keys such as "res/layout/".
     */
    private String joinPath(Stack stack, String separator){
        StringBuilder stringbuilder = new StringBuilder("");
        String segment;
        for(Iterator iterator = stack.iterator(); iterator.hasNext(); stringbuilder.append(segment))
            segment = (String)iterator.next();

        return stringbuilder.toString();
    }

    /**
     * Returns the names directly under parent, read from the map at the current depth. Directory
     * names keep their trailing "/"; file names do not. For example, at depth 1 with parent
     * "res/", the child "res/layout/" yields "layout/".
     */
    private List childrenOf(String parent){
        ArrayList children = new ArrayList();
        Map map = null;

        // A depth past the last level (its folder emptied) has no map and lists nothing
        while(DirectoryAdapter.stackDepth >= 0 && DirectoryAdapter.stackDepth < levels.size()){
            map = (Map)levels.get(DirectoryAdapter.stackDepth);
            if(map != null)
                break;
            popDir();
        }
        Iterator iterator;
        String name;
        int slash;
        if(map != null)
        {
            iterator = map.keySet().iterator();
            while(iterator.hasNext()){
                name = (String)iterator.next();
                if(parent.equals(map.get(name))){
                    // Directory keys end with "/", so skip it when looking for the name start
                    if(name.endsWith("/"))
                        slash = name.lastIndexOf("/", -2 + name.length());
                    else
                        slash = name.lastIndexOf("/");
                    // Top-level names have no earlier "/" and are kept whole.
                    if(slash != -1)
                        name = name.substring(slash + 1);
                    children.add(name);
                }
            }

        }
        return children;
    }

    public List currentChildren(){
        return childrenOf(currentPath());
    }

    /**
     * Depth and stack always move together, so stackDepth equals the stack size.
     */
    public void pushDir(String dir){
        DirectoryAdapter.stackDepth++;
        DirectoryAdapter.pathStack.push(dir);
    }

    public String currentPath(){
        return joinPath(DirectoryAdapter.pathStack, "/");
    }

    public boolean isDirPath(String path){
        return path.endsWith("/");
    }

    /**
     * At the root this pops nothing and returns null.
     */
    public String popDir(){
        String dir = null;
        if(DirectoryAdapter.stackDepth > 0){
            DirectoryAdapter.stackDepth--;
            dir = (String)DirectoryAdapter.pathStack.pop();
        }
        return dir;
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
            String path = (String)iterator.next();
            // split drops a trailing empty segment, so "a/b/" gives [a, b].
            String segments[] = path.split("/");
            int segmentCount = segments.length;
            String prefix = "";
            int j = 0;
            while(j < segmentCount)
            {
                String segment = segments[j];
                Map level;
                String key;
                // A new depth gets its own map the first time a name reaches it.
                if(j >= levels.size()){
                    level = new HashMap();
                    // Only a last segment that is itself an entry name (a file) is stored without
                    // "/". Every other prefix becomes a directory key ending in "/". Repeated
                    // prefixes overwrite the same key with the same parent.
                    if(directoryadapter.entryMap.containsKey(prefix + segment) && j + 1 == segmentCount)
                        key = prefix + segment;
                    else
                        key = prefix + segment + "/";
                    level.put(key, prefix);
                    levels.add(level);
                    prefix = prefix + segment + "/";
                } else{
                    level = (Map)levels.get(j);
                    if(directoryadapter.entryMap.containsKey(prefix + segment) && j + 1 == segmentCount)
                        key = prefix + segment;
                    else
                        key = prefix + segment + "/";
                    level.put(key, prefix);
                    prefix = prefix + segment + "/";
                }
                j++;
            }
        } while(true);
    }
}
