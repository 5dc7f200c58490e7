package com.draratro.bdjstack.javax.tv.service;

import com.draratro.bdjstack.ti.Database;
import com.draratro.bdjstack.ti.Title;
import com.draratro.gemstack.javax.tv.service.SIManagerImpl;

import javax.tv.locator.Locator;

import org.bluray.net.BDLocator;
import org.davic.net.InvalidLocatorException;

/**
 * A title of the disc as a javax.tv service. Its locator names the title on this disc. It also
 * keeps the locator it was made from, which may name a playlist, play item or components of the
 * title; the requests read them from that one.
 */
public class ServiceImpl implements org.bluray.ti.Title
{
    private SIManagerImpl manager;
    private BDLocator locator;
    private BDLocator source;
    private String name = "";

    /**
     * The locator must be a BDLocator of this disc (or of no disc); a title it names must be on
     * the disc.
     */
    public ServiceImpl(SIManagerImpl manager, Locator locator) throws InvalidLocatorException
    {
        if (!(locator instanceof BDLocator))
            throw new InvalidLocatorException("not a bd locator: " + locator);
        BDLocator bd = (BDLocator)locator;
        Database db = Database.getDatabase();

        // A locator without a disc id is taken as naming this disc; the comparison ignores case.
        if (bd.getDiscId() != null && !bd.getDiscId().equalsIgnoreCase(db.getDiscId()))
            throw new InvalidLocatorException("not on this disc: " + locator);
        if (bd.getTitleNumber() != -1)
        {
            Title title = db.getTitle(bd.getTitleNumber());
            if (title == null)
                throw new InvalidLocatorException("no such title: " + locator);
            name = title.getName();
            // Only the disc and title are kept here, with -1 dropping any playlist, play item or
            // components. Services made from different locators of one title are therefore equal.
            this.locator = new BDLocator(db.getDiscId(), bd.getTitleNumber(), -1);
        }
        else
        {
            // With no title named, the locator is kept as given and the name stays empty.
            this.locator = bd;
        }
        this.manager = manager;
        this.source = bd;
    }

    /**
     * The locator keeps only the disc and title, and it also serves as the source locator.
     */
    public ServiceImpl(SIManagerImpl manager, Title title) throws InvalidLocatorException
    {
        this.manager = manager;
        this.locator = new BDLocator(Database.getDatabase().getDiscId(), title.getNumber(), -1);
        this.source = locator;
        this.name = title.getName();
    }

    public SIManagerImpl getManager()
    {
        return manager;
    }

    public Locator getLocator()
    {
        return locator;
    }

    BDLocator getSourceLocator()
    {
        return source;
    }

    public String getName()
    {
        return name;
    }

    public boolean equals(Object obj)
    {
        // Equality and hash follow the title locator only, never the source locator or the
        // manager.
        return (obj instanceof ServiceImpl) && locator.equals(((ServiceImpl)obj).locator);
    }

    public int hashCode()
    {
        return locator.hashCode();
    }

    public String toString()
    {
        return "Service[" + locator + "]";
    }
}
