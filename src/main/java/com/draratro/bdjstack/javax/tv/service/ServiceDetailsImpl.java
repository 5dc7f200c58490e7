package com.draratro.bdjstack.javax.tv.service;

import com.draratro.bdjstack.ti.Database;
import com.draratro.bdjstack.ti.Title;

import javax.tv.locator.Locator;
import javax.tv.service.Service;
import javax.tv.service.navigation.ServiceDetails;

import org.bluray.net.BDLocator;

/**
 * A playlist of a title, or a play item of it, as the details of the title's service.
 */
public class ServiceDetailsImpl implements ServiceDetails
{
    private Service service;
    private BDLocator locator;

    ServiceDetailsImpl(Service service, BDLocator locator)
    {
        this.service = service;
        this.locator = locator;
    }

    public Locator getLocator()
    {
        return locator;
    }

    public Service getService()
    {
        return service;
    }

    public String toString()
    {
        return "ServiceDetails[" + locator + "]";
    }

    /**
     * True when the playlist the locator names is on the disc, belongs to the title it names (if
     * any) and has the play item it names (if any).
     */
    static boolean isOnDisc(BDLocator locator)
    {
        Database db = Database.getDatabase();
        int playList = locator.getPlayListId();

        // Title number -1 means no title is named, so only the playlist itself is checked.
        if (locator.getTitleNumber() != -1)
        {
            Title title = db.getTitle(locator.getTitleNumber());
            if (title == null)
                return false;
            int[] playLists = title.getPlayLists();
            int i;
            for (i = 0; i < playLists.length; i++)
            {
                if (playLists[i] == playList)
                    break;
            }
            // i reaching the length means the playlist is not among the title's.
            if (i == playLists.length)
                return false;
        }
        int items = db.getPlayItemCount(playList);
        // A negative count is taken as the playlist not being on the disc.
        if (items < 0)
            return false;
        // Ids from 0 up to count - 1 pass, and so does any negative id. For example, with 3 play
        // items, ids 0 to 2 pass and 3 fails.
        return locator.getPlayItemId() < items;
    }
}
