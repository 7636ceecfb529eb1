/*
 * Wraps a complete list of agent list items as one page of IAgentInfo results, so the total page
 * count is always one.
 */
package com.dormefen.android.apps.models;

import java.util.List;

public class AgentListItems implements Paginateable<IAgentInfo> {
    private final AgentListItem[] items;
    private final int total;

    /**
     * Copies the list into an array sized to its count; a null list throws.
     */
    public AgentListItems(final List<AgentListItem> items) {
        this.total = items.size();
        this.items = items.toArray(new AgentListItem[total]);
    }

    @Override
    public int getTotalPages() {
        return 1;
    }

    @Override
    public int getTotalItems() {
        return total;
    }

    @Override
    public IAgentInfo[] getCurrentItems() {
        return items;
    }
}
