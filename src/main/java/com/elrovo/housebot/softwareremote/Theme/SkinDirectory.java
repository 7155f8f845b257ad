/*
 * Shows a remote directory listing in a ListView and lets the user browse it and pick a file.
 * Activate asks the server for the initial directory's listing and records the requested path as
 * pending. When the listing arrives, onDirectoryListingHasChanged commits that pending path as the
 * current directory and refills the adapter. A short tap only selects a row. A long press, or
 * onSelect, goes through ItemClicked, which either requests a new listing for a folder or writes
 * the full file path to the configured device property. The current directory is the shared state
 * that every built path starts from.
 */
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

import com.elrovo.housebot.softwareremote.Network.ClientDirectoryListingRequestMessage;
import com.elrovo.housebot.softwareremote.R;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class SkinDirectory extends SkinControlBase
{
    /**
     * Read only in owner-draw mode (OD). Otherwise it stays empty and is passed to the adapter as
     * is.
     */
    private String          m_szSelectionImage      = "";
    /**
     * Backing list handed to the adapter. It is refilled through the adapter's clear and addAll,
     * not directly.
     */
    private ArrayList<ListItem> m_listData          = new ArrayList<>();
    private DirAdapter      m_adapter;
    private ListHeader      m_header        = null;
    private boolean         m_bShowTitle;
    private String          m_szTitle;

    /**
     * The directory being shown and the one last requested. The pending one becomes current only
     * when a listing reply arrives.
     */
    private String          m_szCurrentDirectory    = "";
    private String          m_szPendingDirectory    = "";
    private String          m_szBackgroundImage;
    private String          m_szDirName;
    /**
     * Field initializers run after the superclass constructor, so m_elementConfig is already set
     * when OD and BK_CLR are read here.
     */
    private boolean         m_bOwnerDraw    = ConfigFileHelper.GetBoolean(m_elementConfig, "OD");
    private int             m_crBackground  = CommonProperties.ColorParser(m_elementConfig, "BK_CLR", Color.TRANSPARENT, true);
    private String          m_szInitialDirectory;
    private String          m_szFilter;
    private boolean         m_bHideExt;

    public SkinDirectory(Element elementConfig, int resourceID, Skin In_parentSkin)
    {
        super(elementConfig, resourceID,In_parentSkin,false);

        // NOHDR hides the header, and the title is read only when the header is shown.
        m_bShowTitle    = !ConfigFileHelper.GetBoolean(m_elementConfig, "NOHDR");
        if(m_bShowTitle)
            m_szTitle       = ConfigFileHelper.GetString(m_elementConfig, "LISTING_TITLE");

        m_szBackgroundImage = ConfigFileHelper.GetString(m_elementConfig,"BK_IMG");

        if(m_bOwnerDraw == true)
            m_szSelectionImage  = ConfigFileHelper.GetString(m_elementConfig, "BAR_IMG");

        m_szDirName = ConfigFileHelper.GetString(m_elementConfig,"NAME");
        m_szInitialDirectory    = ConfigFileHelper.GetString(m_elementConfig,"INITIAL_DIRECTORY");
        m_szFilter              = ConfigFileHelper.GetString(m_elementConfig,"F_FILT");
        m_bHideExt              = ConfigFileHelper.GetBoolean(m_elementConfig,"NO_EXT");
    }

    public boolean Init()
    {
        // The ListView is created here and m_adapter is built below, so Init has to run before
        // LayoutControl, Activate or any listing callback uses them.
        super.Init(new ListView(m_parentSkin.GetTheme().GetMainHelper().m_Context));

        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(m_commonProperties.m_nCX,m_commonProperties.m_nCY);
        m_viewCtrl.setLayoutParams(params);
        m_viewCtrl.setPadding(2,0,2,0);
        Typeface font = CreateTypeface(m_commonProperties.m_szFontName, m_commonProperties.m_bFontItalics, m_commonProperties.m_nFontWeight);

        // Directory and file rows get separate colors, both black unless DIR_COLOR or FILE_COLOR
        // is set.
        m_adapter       = new DirAdapter(m_parentSkin.GetTheme().GetMainHelper().m_Context,
                                R.layout.dir_view_item,
                                m_listData,this,
                                m_commonProperties,
                                font,
                                m_szSelectionImage,
                                CommonProperties.ColorParser(m_elementConfig, "DIR_COLOR", Color.BLACK, true),
                                CommonProperties.ColorParser(m_elementConfig, "FILE_COLOR", Color.BLACK, true));

        ((ListView)m_viewCtrl).setAdapter(m_adapter);
        ((ListView)m_viewCtrl).setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        ((ListView)m_viewCtrl).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A short tap only highlights the row; it sends no request and changes no value.
                m_adapter.SetSelectedPosition(position, true);
            }
        });

        ((ListView)m_viewCtrl).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press opens the folder or picks the file. Returning true consumes the
                // press, so no ordinary click follows it.
                ItemClicked(position);
                return true;
            }
        });

        if(m_bShowTitle)
        {
            // The header is added to the parent skin as its own view, not to the ListView, and
            // LayoutControl moves the list down to make room for it.
            m_header = new ListHeader(m_commonProperties, font, m_adapter,new String[]{m_szTitle});
            m_parentSkin.addView(m_header.CreateHeader());
        }

        // Without owner-draw the list gets a plain color. With owner-draw and images loaded up
        // front, the background is decoded now. When images load on demand, Activate sets the
        // background and Deactivate drops it.
        if(m_bOwnerDraw == false)
        {
            m_viewCtrl.setBackgroundColor(m_crBackground);
        }
        else if(m_parentSkin.GetTheme().AreImagesLoadedOnDemand() == false)
        {
            // A nonzero adjust color means the image is decoded and recolored first; otherwise
            // BitmapDrawable decodes the file path itself.
            if (m_commonProperties.m_nColorAdjustColor != 0) {
                Bitmap backBitmap = BitmapFactory.decodeFile(m_parentSkin.GetTheme().GetMainHelper().GetConfigFilePath(m_szBackgroundImage));
                m_viewCtrl.setBackground(new BitmapDrawable(m_parentSkin.GetTheme().GetMainHelper().m_Context.getResources(), adjustColor(backBitmap, m_commonProperties.m_nColorAdjustColor, null)));
            } else
                m_viewCtrl.setBackground(new BitmapDrawable(m_parentSkin.GetTheme().GetMainHelper().m_Context.getResources(), m_parentSkin.GetTheme().GetMainHelper().GetConfigFilePath(m_szBackgroundImage)));
        }

        return true;
    }

    @Override
    public void LayoutControl()
    {
        int nYOffset=0;
        if(m_header!=null)
        {
            m_header.LayoutControl();
            // The header is taken as font size plus 8 pixels tall. For example, with size 12 the
            // list top moves down 20 pixels while its bottom stays at m_nY + m_nCY, so the list
            // shrinks by that amount.
            nYOffset = m_commonProperties.m_nFontSize+8;
        }

        m_viewCtrl.layout(m_commonProperties.m_nX,(m_commonProperties.m_nY+nYOffset),m_commonProperties.m_nX + m_commonProperties.m_nCX,
                m_commonProperties.m_nY + m_commonProperties.m_nCY);
    }

    @Override
    public void Activate(boolean bActive)
    {
        // In on-demand mode the background is loaded on every activation, in the same two ways as
        // in Init.
        if((m_bOwnerDraw) &&
                m_parentSkin.GetTheme().AreImagesLoadedOnDemand()) {
            if (m_commonProperties.m_nColorAdjustColor != 0) {
                Bitmap backBitmap = BitmapFactory.decodeFile(m_parentSkin.GetTheme().GetMainHelper().GetConfigFilePath(m_szBackgroundImage));
                m_viewCtrl.setBackground(new BitmapDrawable(m_parentSkin.GetTheme().GetMainHelper().m_Context.getResources(), adjustColor(backBitmap, m_commonProperties.m_nColorAdjustColor, null)));
            }
            else {
                m_viewCtrl.setBackground(new BitmapDrawable(m_parentSkin.GetTheme().GetMainHelper().m_Context.getResources(), m_parentSkin.GetTheme().GetMainHelper().GetConfigFilePath(m_szBackgroundImage)));
            }
        }

        // The request is the path, then "$", then the filter, for example "C:\Music" and "*.mp3"
        // give "C:\Music$*.mp3". Each activation restarts browsing at the initial directory.
        String szFindString = m_szInitialDirectory+"$"+m_szFilter;
        m_szPendingDirectory = m_szInitialDirectory;

        ClientDirectoryListingRequestMessage message = new ClientDirectoryListingRequestMessage(m_nResourceID,szFindString);
        m_parentSkin.GetTheme().GetMainHelper().SendMessage(message);
    }

    @Override
    public void Deactivate() {
        if((m_bOwnerDraw) &&
                m_parentSkin.GetTheme().AreImagesLoadedOnDemand())
        {
            // Matches Activate: the background is released only in on-demand owner-draw mode.
            m_viewCtrl.setBackground(null);
        }
    }

    public int GetBackgroundColor()
    {
        return m_crBackground;
    }

    @Override
    public void onDirectoryListingHasChanged(String szListing)
    {
        // Rows and selection are cleared first, so no old row or selected index survives the
        // refill.
        m_adapter.clear();
        m_adapter.SetSelectedPosition(-1,false);

        final String regex      = "\\r?\\n";
        // Entries are split on LF or CRLF. Each entry starts with a type character, 'D' for a
        // folder and anything else for a file, followed by the name.
        String []   szEntries   = szListing.split(regex);

        ArrayList<ListItem> myData = new ArrayList<ListItem>();
        // The reply is taken to be for the most recent request, so the pending path is committed
        // here whatever the listing holds.
        m_szCurrentDirectory = m_szPendingDirectory;

        for (String szEntry : szEntries)
        {
            if(szEntry.isEmpty() == false)
            {
                boolean bIsDir = (szEntry.charAt(0) == 'D');
                String szName = szEntry.substring(1);

                // Only the ".." folder entry is dropped, and only at the initial directory
                // (compared ignoring case), so browsing cannot climb above where it started.
                if((bIsDir == false) ||
                        (szName.equals("..") == false) ||
                        (!m_szCurrentDirectory.equalsIgnoreCase(m_szInitialDirectory)))
                {
                    // A file name is cut at its last dot, e.g. "a.b.mp3" becomes "a.b". Folders are
                    // left alone, and a name such as ".cfg" ends up empty and is skipped below.
                    if(m_bHideExt && (bIsDir == false) && (szName.indexOf(".") != -1) )
                    {
                        szName = szName.substring(0,szName.lastIndexOf("."));
                    }

                    if(!szName.isEmpty()) {
                        ListItem item = new ListItem(bIsDir ? "D" : "F");
                        item.AddColumnData(szName);
                        // With NO_EXT the full name follows the shown one, for the paths sent.
                        if(m_bHideExt)
                            item.AddColumnData(szEntry.substring(1));
                        myData.add(item);
                    }
                }
            }
        }

        m_adapter.addAll(myData);
        m_adapter.SetSelectedPosition(-1,true);
    }

    public String GetDirectoryName()
    {
        return m_szDirName;
    }

    /**
     * Called on a long press or from onSelect. A negative index, such as no selection, does
     * nothing.
     */
    private void ItemClicked(int nIndex)
    {
        if(nIndex < 0)
            return;

        m_adapter.SetSelectedPosition(nIndex,true);

        ListItem item = (ListItem)m_adapter.getItem(nIndex);
        if(item == null)
            return;

        // With NO_EXT, column 0 holds the shortened name, so the full name is taken from column 1.
        String szName = item.m_aColumnData.get(m_bHideExt ? 1 : 0);

        if(item.m_szID.equals("F")) {
            // Paths are joined with a backslash, for example "C:\Music" and "song.mp3" give
            // "C:\Music\song.mp3".
            String value = m_szCurrentDirectory + "\\" + szName;

            // The device and property IDs are looked up from D_ID and P_ID at click time and
            // stored before the value is sent.
            Skin.ContextInfo info = m_parentSkin.GetContextInfo(m_elementConfig, "D_ID", "P_ID");

            m_commonProperties.m_nDeviceID = info.m_nDeviceID;
            m_commonProperties.m_nPropertyID = info.m_nPropertyID;

            m_parentSkin.GetTheme().GetMainHelper().changePropertyValue(m_commonProperties.m_nDeviceID, m_commonProperties.m_nPropertyID, value);
        }
        else{
            String szUpdatedPath;

            if(szName.equals("..") ){
                // ".." strips the last segment, so "C:\Music\Rock" becomes "C:\Music". A path with
                // no backslash becomes the empty string.
                int nLastBackslash = m_szCurrentDirectory.lastIndexOf("\\");
                if(nLastBackslash != -1)
                    szUpdatedPath = m_szCurrentDirectory.substring(0,nLastBackslash);
                else
                    szUpdatedPath = "";
            }
            else {
                szUpdatedPath = m_szCurrentDirectory + "\\" + szName;
            }

            String szFindString = szUpdatedPath+"$"+m_szFilter;
            // m_szCurrentDirectory keeps its old value until the listing reply for this path
            // arrives.
            m_szPendingDirectory = szUpdatedPath;

            ClientDirectoryListingRequestMessage message = new ClientDirectoryListingRequestMessage(m_nResourceID, szFindString);
            m_parentSkin.GetTheme().GetMainHelper().SendMessage(message);
        }
    }

    public String GetSelectedItem()
    {
        // Returns an empty string when no row is selected.
        ListItem item = m_adapter.GetSelectedItem();
        if(item==null)
            return "";

        // The path is built from the current directory and the full name, with its extension.
        String szName = item.m_aColumnData.get(m_bHideExt ? 1 : 0);
        return m_szCurrentDirectory + "\\" + szName;
    }

    public void onSelect() {
        // Acts like a long press on the selected row.
        ItemClicked(m_adapter.GetSelectedItemPosition());
    }
}
