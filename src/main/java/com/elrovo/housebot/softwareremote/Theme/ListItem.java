/*
 * Holds one list row: an id, which ListAdapter stores on the row's first column view, and the
 * row's column texts in order.
 */
package com.elrovo.housebot.softwareremote.Theme;

import java.util.ArrayList;

public class ListItem {
public String m_szID = "";
public ArrayList<String> m_aColumnData = new ArrayList<String>();

ListItem(String szID)
{
        m_szID = szID;
}

public void AddColumnData(String szData)
{
        m_aColumnData.add(szData);
}
}
