package com.elrovo.housebot.softwareremote.Theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elrovo.housebot.softwareremote.Network.ClientAddValueToListMessage;
import com.elrovo.housebot.softwareremote.Network.ClientChangeValueInListMessage;
import com.elrovo.housebot.softwareremote.R;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * Implements a list control for the skin system.
 */
public class SkinList extends SkinControlBase
{
    private String m_szBackgroundImage;
    private String m_szSelectionImage = "";
    private int m_crBackground;

    private int m_nNumberOfColumns = 0;

    private boolean m_bOwnerDraw;
    private boolean m_bShowTitle;

    private String[] m_listTitles;
    private String m_szListName;

    private int m_nDeviceIDToChange;
    private int m_nPropertyIDToChange;

    private int m_nDeviceIDToChangeOnDoubleClick;
    private int m_nPropertyIDToChangeOnDoubleClick;

    private ArrayList<ListItem> m_listData = new ArrayList<ListItem>();
    private ListAdapter m_adapter;
    private ListHeader m_header = null;


    /**
     * Default class constructor.
     *
     * @param control Config file info from the skin file.
     * @param dwCtrlID Control ID.
     * @param parent Parent skin for this control.
     */
    public SkinList(Element control, int dwCtrlID, Skin parent)
    {
        super(control, dwCtrlID, parent, false);
        GetContextRelatedConfigValues();
        m_bOwnerDraw = ConfigFileHelper.GetBoolean(m_elementConfig, "OD");
        m_crBackground = CommonProperties.ColorParser(m_elementConfig, "BK_CLR", Color.TRANSPARENT, true);
        m_bShowTitle = !ConfigFileHelper.GetBoolean(m_elementConfig, "NOHDR");

        // Titles are split on commas with surrounding spaces trimmed, so "Name , State" gives
        // "Name" and "State". Without a header the titles stay null.
        if(m_bShowTitle)
            m_listTitles = ConfigFileHelper.GetString(m_elementConfig, "LISTING_TITLE").split("\\s*,\\s*");
        else
            m_listTitles = null;

        m_szBackgroundImage = ConfigFileHelper.GetString(m_elementConfig, "BK_IMG");

        // Only owner-drawn lists use a selection image; otherwise it stays empty.
        if(m_bOwnerDraw)
            m_szSelectionImage = ConfigFileHelper.GetString(m_elementConfig, "BAR_IMG");

        m_szListName = ConfigFileHelper.GetString(m_elementConfig, "NAME");
    }

    /**
     * Inits the control and the associated array adapter.
     *
     * @return bool value true if the control was sucessfully inited and false if it failed.
     */
    public boolean Init()
    {
        // The control view is a ListView, and the casts below rely on it.
        super.Init(new ListView(m_parentSkin.GetTheme().GetMainHelper().m_Context));

        m_viewCtrl.setLayoutParams(new ViewGroup.MarginLayoutParams(m_commonProperties.m_nCX, m_commonProperties.m_nCY));
        // Only lists that are not owner-drawn get 2 pixels of left and right padding.
        if(!m_bOwnerDraw)
            m_viewCtrl.setPadding(2, 0, 2, 0);

        Typeface typeFace = CreateTypeface(m_commonProperties.m_szFontName, m_commonProperties.m_bFontItalics, m_commonProperties.m_nFontWeight);

        //Declares a list adapter for the list view
        m_adapter = new ListAdapter<ListItem>(m_parentSkin.GetTheme().GetMainHelper().m_Context, R.layout.list_view_item, m_listData, this, m_commonProperties, typeFace, m_szSelectionImage);

        //Links the adapter the views
        ((ListView)m_viewCtrl).setAdapter(m_adapter);
        ((ListView)m_viewCtrl).setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        //Adds a single click listener that changes the configured property.
        ((ListView)m_viewCtrl).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                // A zero device ID means no click target; the click then neither selects the row
                // nor sends anything.
                if(m_nDeviceIDToChange != 0)
                {
                    m_adapter.SetSelectedPosition(position, true);

                    ListItem itemClicked = (ListItem)m_adapter.getItem(position);

                    m_parentSkin.GetTheme().GetMainHelper().changePropertyValue(m_nDeviceIDToChange, m_nPropertyIDToChange, itemClicked.m_szID);
                }
            }
        });

        //Supports for double click on items.
        ((ListView)m_viewCtrl).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // A long press stands in for double click. It always selects the item, sends the
            // single-click change if configured, then the double-click change. Returning true
            // consumes the event so no single click follows.
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                m_adapter.SetSelectedPosition(position, true);

                ListItem itemClicked = (ListItem)m_adapter.getItem(position);

                if(m_nDeviceIDToChange != 0)
                {
                    m_parentSkin.GetTheme().GetMainHelper().changePropertyValue(m_nDeviceIDToChange, m_nPropertyIDToChange, itemClicked.m_szID);
                }

                if(m_nDeviceIDToChangeOnDoubleClick != 0)
                {
                    m_parentSkin.GetTheme().GetMainHelper().changePropertyValue(m_nDeviceIDToChangeOnDoubleClick, m_nPropertyIDToChangeOnDoubleClick, itemClicked.m_szID);
                }

                return true;
            }
        });

        if(m_bShowTitle)
        {
            m_header = new ListHeader(m_commonProperties, typeFace, m_adapter, m_listTitles);
            // The header is added to the parent skin, not to the list view, so LayoutControl
            // positions it separately.
            m_parentSkin.addView(m_header.CreateHeader());
        }

        if(!m_bOwnerDraw)
            m_viewCtrl.setBackgroundColor(m_crBackground);
        else
        {
            try
            {
                // When images load on demand, the background is set in Activate and dropped in
                // Deactivate instead of here.
                if((!m_parentSkin.GetTheme().AreImagesLoadedOnDemand()))
                {
                    if(m_commonProperties.m_nColorAdjustColor != 0)
                    {
                        Bitmap bmp = BitmapFactory.decodeFile(m_parentSkin.GetTheme().GetMainHelper().GetConfigFilePath(m_szBackgroundImage));
                        // If decoding returns null, no background image is set.
                        if(bmp != null)
                            m_viewCtrl.setBackground(new BitmapDrawable(m_parentSkin.GetTheme().GetMainHelper().m_Context.getResources(), adjustColor(bmp, m_commonProperties.m_nColorAdjustColor, null)));
                    }
                    else
                    {
                        m_viewCtrl.setBackground(new BitmapDrawable(m_parentSkin.GetTheme().GetMainHelper().m_Context.getResources(), m_parentSkin.GetTheme().GetMainHelper().GetConfigFilePath(m_szBackgroundImage)));
                    }
                }
            }
            catch(OutOfMemoryError e)
            {
                // When there is not enough memory, the user is warned and the plain background
                // colour is used instead.
                m_parentSkin.GetTheme().GetMainHelper().DisplayToastMessage("Not enough memory to load list background image [" + m_szBackgroundImage + "].");
                m_viewCtrl.setBackgroundColor(m_crBackground);
            }
        }

        return(true);
    }

    /**
     * Layout the associated view
     */
    @Override
    public void LayoutControl()
    {
        int nHeaderOffset = 0;

        if(m_header != null)
        {
            m_header.LayoutControl();

            // The header takes space inside the control's own rectangle. With font size 12 the
            // list starts 20 lower while its bottom stays at Y + CY, so the list gets shorter.
            nHeaderOffset = m_commonProperties.m_nFontSize + 8;
        }

        m_viewCtrl.layout(m_commonProperties.m_nX, m_commonProperties.m_nY + nHeaderOffset, m_commonProperties.m_nX + m_commonProperties.m_nCX, m_commonProperties.m_nY + m_commonProperties.m_nCY);
    }

    /**
     * When the skin is set as activated, this function is called so the control can
     * prepare it's state such as subscribing for property change update.
     *
     * @param bActivated true is the skin is now activated and false if deactivated.
     */
    @Override
    public void Activate(boolean bActivated)
    {
        // This is the on-demand counterpart of the image loading in Init, and it runs on every
        // activation.
        if(m_bOwnerDraw && (m_parentSkin.GetTheme().AreImagesLoadedOnDemand()))
        {
            try
            {
               if(m_commonProperties.m_nColorAdjustColor != 0)
               {
                    Bitmap bmp = BitmapFactory.decodeFile(m_parentSkin.GetTheme().GetMainHelper().GetConfigFilePath(m_szBackgroundImage));
                    m_viewCtrl.setBackground(new BitmapDrawable(m_parentSkin.GetTheme().GetMainHelper().m_Context.getResources(), adjustColor(bmp, m_commonProperties.m_nColorAdjustColor, null)));
               }
               else
               {
                    m_viewCtrl.setBackground(new BitmapDrawable(m_parentSkin.GetTheme().GetMainHelper().m_Context.getResources(), m_parentSkin.GetTheme().GetMainHelper().GetConfigFilePath(m_szBackgroundImage)));
               }
            }
            catch(OutOfMemoryError e)
            {
                m_parentSkin.GetTheme().GetMainHelper().DisplayToastMessage("Not enough memory to load list background image [" + m_szBackgroundImage + "].");
                m_viewCtrl.setBackgroundColor(m_crBackground);
            }
         }

        //Reloads the property change targets from the config.
        GetContextRelatedConfigValues();

        // Update the common content
        Skin.ContextInfo contexInfo = m_parentSkin.GetContextInfo(m_elementConfig, "D_ID", "P_ID");
        // These are set before subscribing, and Deactivate unsubscribes with the same fields, so
        // they must not change while the skin is active.
        m_commonProperties.m_nDeviceID = contexInfo.m_nDeviceID;
        m_commonProperties.m_nPropertyID = contexInfo.m_nPropertyID;

        // The change targets resolved through the skin's context replace the values just loaded by
        // GetContextRelatedConfigValues.
        contexInfo = m_parentSkin.GetContextInfo(m_elementConfig, "D_ID_CHANGE", "P_ID_CHANGE");
        m_nDeviceIDToChange = contexInfo.m_nDeviceID;
        m_nPropertyIDToChange = contexInfo.m_nPropertyID;

        contexInfo = m_parentSkin.GetContextInfo(m_elementConfig, "D_ID_CHANGE_DBCLK", "P_ID_CHANGE_DBCLK");
        m_nDeviceIDToChangeOnDoubleClick = contexInfo.m_nDeviceID;
        m_nPropertyIDToChangeOnDoubleClick = contexInfo.m_nPropertyID;

        // Subscribe to property change updates
        m_parentSkin.GetTheme().GetMainHelper().SubscribeToPropertyChange(this, m_commonProperties.m_nDeviceID, m_commonProperties.m_nPropertyID, bActivated);

        // For dynamic color? Subscribe asswell.
        if((m_commonProperties.m_nDynamicColorDeviceID > 0) && (m_commonProperties.m_nDynamicColorPropertyID > 0))
            m_parentSkin.GetTheme().GetMainHelper().SubscribeToPropertyChange(this, m_commonProperties.m_nDynamicColorDeviceID, m_commonProperties.m_nDynamicColorPropertyID, bActivated);
    }

    /**
     * When the skin is being set as non-activate, this function is called to do possible clean up and
     * house keeping such as unsubscribing from the property change update service.
     */
    @Override
    public void Deactivate()
    {
        // Unsubscribe from property change updates
        m_parentSkin.GetTheme().GetMainHelper().UnsubscribeToPropertyChange(this, m_commonProperties.m_nDeviceID, m_commonProperties.m_nPropertyID);

        // This releases the on-demand background so the view holds no bitmap while the skin is
        // inactive.
        if(m_bOwnerDraw && (m_parentSkin.GetTheme().AreImagesLoadedOnDemand()))
            m_viewCtrl.setBackground(null);

        // For dynamic color? Unsubscribe.
        if((m_commonProperties.m_nDynamicColorDeviceID > 0) && (m_commonProperties.m_nDynamicColorPropertyID > 0))
            m_parentSkin.GetTheme().GetMainHelper().UnsubscribeToPropertyChange(this, m_commonProperties.m_nDynamicColorDeviceID, m_commonProperties.m_nDynamicColorPropertyID);
    }

    /**
     * Accessor to get the currently set background color.
     *
     * @return RGB color value for the currently desired background color of this control.
     */
    public int GetBackgroundColor()
    {
        return(m_crBackground);
    }

    /**
     * Loads the device and property IDs to change on click and double click from the config element.
     */
    private void GetContextRelatedConfigValues()
    {
        // A value of 0 disables the matching click handler.
        m_nDeviceIDToChange = ConfigFileHelper.GetInt(m_elementConfig, "D_ID_CHANGE");
        m_nPropertyIDToChange = ConfigFileHelper.GetInt(m_elementConfig, "P_ID_CHANGE");

        m_nDeviceIDToChangeOnDoubleClick = ConfigFileHelper.GetInt(m_elementConfig, "D_ID_CHANGE_DBCLK");
        m_nPropertyIDToChangeOnDoubleClick = ConfigFileHelper.GetInt(m_elementConfig, "P_ID_CHANGE_DBCLK");
    }

    /**
     * Called by the skin framework when a property has changed value.
     *
     * @param nDeviceID ID of the device owning the property that has been changed.
     * @param nPropertyID ID of the property that has been changed.
     * @param szNewValue String representation of the new value.
     */
    @Override
    public void onPropertyValueHasChanged(int nDeviceID, int nPropertyID, String szNewValue)
    {
        if((nDeviceID == m_commonProperties.m_nDeviceID) && (nPropertyID == m_commonProperties.m_nPropertyID))
        {
            // The selection must be read before clear(), because the fallback match needs the old
            // item's first column.
            ListItem selectedItem = m_adapter.GetSelectedItem();
            m_adapter.clear();

            m_adapter.SetSelectedPosition(0, false);

           String szPreviousSelectedID = "";
           if((selectedItem != null) && (selectedItem.m_aColumnData.size() > 0))
                szPreviousSelectedID = selectedItem.m_aColumnData.get(0);

            // Lines may end in LF or CRLF. Empty lines are skipped and do not advance
            // nCurrentIndex, so indexes match positions in the new list.
            String[] szValues = szNewValue.split("\\r?\\n");
            ArrayList<ListItem> listNewItems = new ArrayList<ListItem>();
            int nSelection = -1;
            int nFallbackSelection = -1;
            int nCurrentIndex = 0;
            int nMaxCol = 0;

            for(String szLine : szValues)
            {
                if(szLine.length() == 0)
                    continue;

                String szArray[] = szLine.split("\t");
                // A "*S-" prefix marks the item to select.
                if((szArray.length > 0) && (szArray[0].startsWith("*S-")))
                {
                    // This strips the three-character marker, so a line of just "*S-" leaves an
                    // empty first field. If several lines are marked, the last one wins.
                    if(szArray[0].length() > 3)
                        szArray[0] = szArray[0].substring(3);
                    else
                        szArray[0] = "";

                    nSelection = nCurrentIndex;
                }

                ListItem newListItem;
                if(szArray.length == 1)
                {
                    // A fallback is only recorded before any "*S-" marker is seen, and a later
                    // match overwrites an earlier one.
                    if((nSelection == -1) && (szPreviousSelectedID.equals(szArray[0])))
                    {
                        nFallbackSelection = nCurrentIndex;
                    }

                    newListItem = new ListItem(szArray[0]);
                    newListItem.AddColumnData(szArray[0]);

                    nMaxCol = Math.max(nMaxCol, 1);
                }
                else
                {
                    // With several tab-separated fields, the first is the item ID and the rest are
                    // displayed columns. The previous selection is matched on the first displayed
                    // column: "7\tKitchen\tOn" gives ID "7" and columns "Kitchen" and "On".
                    if((nSelection == -1) && (szPreviousSelectedID.equals(szArray[1])))
                    {
                        nFallbackSelection = nCurrentIndex;
                    }

                    newListItem = new ListItem(szArray[0]);
                    for(int nLoop = 1; nLoop < szArray.length; nLoop++)
                    {
                        newListItem.AddColumnData(szArray[nLoop]);
                    }

                    // Only displayed columns are counted, so the ID field is excluded:
                    // "7\tKitchen\tOn" counts 2.
                    nMaxCol = Math.max(nMaxCol, szArray.length - 1);
                }

                listNewItems.add(newListItem);
                nCurrentIndex++;
            }

            m_adapter.addAll(listNewItems);

            String szPendingChangeID = "";

            // Selection priority is an item marked with "*S-", then the item whose first column
            // matches the previous selection, then the first item. For lines "A", "*S-B", "C" the
            // middle item wins even if "A" was selected before.
            if(nSelection == -1)
            {
                if(nFallbackSelection >= 0)
                    nSelection = nFallbackSelection;
                else
                    nSelection = 0;
            }

            // This also runs when no items were added, so position 0 is selected on an empty list.
            m_adapter.SetSelectedPosition(nSelection, true);

            // Getting the ID for the selected item.
            if(listNewItems.size() > nSelection)
            {
                ListItem newSelectedItem = listNewItems.get(nSelection);
                szPendingChangeID = newSelectedItem.m_aColumnData.get(0);
            }

            // A change is sent only when the selection's first column differs from before, both
            // change targets are positive and the new first column is not empty. Because of this,
            // a refresh that keeps the same selection does not send the value back.
            if(!szPreviousSelectedID.equals(szPendingChangeID) && (m_nDeviceIDToChange > 0) && (m_nPropertyIDToChange > 0) && (!szPendingChangeID.isEmpty()))
            {
                ListItem itemClicked = (ListItem)m_adapter.getItem(nSelection);

                m_parentSkin.GetTheme().GetMainHelper().changePropertyValue(m_nDeviceIDToChange, m_nPropertyIDToChange, itemClicked.m_szID);
            }

            // Updating the header info.
            if(m_header != null)
            {
                // The header is rebuilt only when the widest row's column count changes.
                // m_nNumberOfColumns starts at 0, so the first non-empty update always rebuilds
                // it.
                if(m_nNumberOfColumns != nMaxCol)
                {
                    m_header.CreateHeader();
                    m_nNumberOfColumns = nMaxCol;
                }
            }

            ((ListView)m_viewCtrl).setSelection(nSelection);
        }

        //Value from a device has changed.
        if((nDeviceID == m_commonProperties.m_nDynamicColorDeviceID) && (nPropertyID == m_commonProperties.m_nDynamicColorPropertyID))
        {
            // This block is independent of the one above. A dynamic-colour update replaces the
            // font colour and repaints the rows' text.
            m_commonProperties.m_nFontColor = CommonProperties.ColorParser(szNewValue, 0, true);
            m_adapter.UpdateTextColor();
        }
    }

    /**
     * Accessor to the user provided list name.
     *
     * @return Returns the user provided list name.
     */
    public String GetListName()
    {
        return(m_szListName);
    }

    /**
     * Moves the selected item up.
     */
    public void MoveSelectedItemUp()
    {
        // Only the selected position is sent; the local rows stay unchanged until a new list value
        // arrives.
        int nSelectedPosition = m_adapter.GetSelectedItemPosition();

        // Operation 1: move up
        ClientChangeValueInListMessage changeMsg = new ClientChangeValueInListMessage(ClientChangeValueInListMessage.fMoveUp, nSelectedPosition, m_commonProperties.m_nDeviceID, m_commonProperties.m_nPropertyID);

        m_parentSkin.GetTheme().GetMainHelper().SendMessage(changeMsg);
    }

    /**
     * Moves the selected item down.
     */
    public void MoveSelectedItemDown()
    {
        int nSelectedPosition = m_adapter.GetSelectedItemPosition();

        // Operation 2: move down
        ClientChangeValueInListMessage changeMsg = new ClientChangeValueInListMessage(ClientChangeValueInListMessage.fMoveDown, nSelectedPosition, m_commonProperties.m_nDeviceID, m_commonProperties.m_nPropertyID);

        m_parentSkin.GetTheme().GetMainHelper().SendMessage(changeMsg);
    }

    /**
     * Deletes the selected item from its list.
     */
    public void DeleteSelectedItem()
    {
        int nSelectedPosition = m_adapter.GetSelectedItemPosition();

        // Operation 0: delete
        ClientChangeValueInListMessage changeMsg = new ClientChangeValueInListMessage(ClientChangeValueInListMessage.fDelete, nSelectedPosition, m_commonProperties.m_nDeviceID, m_commonProperties.m_nPropertyID);

        m_parentSkin.GetTheme().GetMainHelper().SendMessage(changeMsg);
    }

    /**
     * Adds the specified item to the list at the current selection.
     *
     * @param szItemToAdd string representation of the item to add to the list.
     */
    public void AddItem(String szItemToAdd)
    {
        // The item is added at the position of the current selection.
        int nSelectedPosition = m_adapter.GetSelectedItemPosition();

        ClientAddValueToListMessage addMsg = new ClientAddValueToListMessage(nSelectedPosition, szItemToAdd, m_commonProperties.m_nDeviceID, m_commonProperties.m_nPropertyID);

        m_parentSkin.GetTheme().GetMainHelper().SendMessage(addMsg);
    }
}
