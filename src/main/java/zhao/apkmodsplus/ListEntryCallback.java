package zhao.apkmodsplus;

import java.util.LinkedHashMap;

import zhao.apkmodsplus.Utils.resource.entry.EntryCallback;
import zhao.apkmodsplus.Utils.resource.entry.ListEntry;

class ListEntryCallback implements EntryCallback {
    final FileLoadTask owner;

    ListEntryCallback(FileLoadTask owner){
        this.owner = owner;
    }

    @Override
    public void onEntry(ListEntry entry){
        if(owner.owner.listHolder.entries == null){//初始化列表项索引
            owner.owner.listHolder.entries = new LinkedHashMap<>();
        }
        // Entries are indexed by key in arrival order, and a repeated key replaces the earlier
        // entry. Groups are kept unique.
        owner.owner.listHolder.entries.put(entry.key, entry);
        if(!owner.owner.listHolder.names.contains(entry.group)){//添加列表项key
            owner.owner.listHolder.names.add(entry.group);
        }
    }
}
