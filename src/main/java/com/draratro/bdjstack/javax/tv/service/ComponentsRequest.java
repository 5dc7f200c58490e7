package com.draratro.bdjstack.javax.tv.service;

import com.draratro.bdjstack.ti.Database;
import com.draratro.gemstack.javax.tv.service.SIAbstractRequest;

import javax.tv.service.SIRequestFailureType;
import javax.tv.service.SIRequestor;
import javax.tv.service.SIRetrievable;

import org.bluray.net.BDLocator;
import org.davic.net.InvalidLocatorException;

/**
 * Retrieves the streams the component tags of the service's locator name. All of them must be in
 * the playlist, or the request fails.
 */
public class ComponentsRequest extends SIAbstractRequest
{
    private ServiceImpl service;

    public ComponentsRequest(ServiceImpl service, SIRequestor requestor)
    {
        super(service.getManager(), requestor);
        this.service = service;
    }

    protected void doProcess()
    {
        BDLocator locator = service.getSourceLocator();
        // A locator that does not point to the disc fails the whole request.
        if (!ServiceDetailsImpl.isOnDisc(locator))
        {
            postResult(SIRequestFailureType.DATA_UNAVAILABLE);
            return;
        }
        String[] tags = locator.getComponentTags();
        SIRetrievable[] result = new SIRetrievable[tags.length];
        try
        {
            for (int i = 0; i < tags.length; i++)
            {
                // Each tag is expected as kind:number, with a 1-based number.
                int colon = tags[i].indexOf(':');
                String kind = tags[i].substring(0, colon);
                int number = Integer.parseInt(tags[i].substring(colon + 1));
                String language = null;

                // V1 is the primary video, which every play item has (only V1:1 is a valid tag).
                if (!kind.equals("V1"))
                {
                    String[] languages = Database.getDatabase().getStreamLanguages(
                        locator.getPlayListId(), streamKind(kind));
                    // Number 0, or number 3 when only two languages are listed, fails the whole
                    // request. No partial result is posted.
                    if (languages == null || number < 1 || number > languages.length)
                    {
                        postResult(SIRequestFailureType.DATA_UNAVAILABLE);
                        return;
                    }
                    // Stream number n is entry n-1 of the playlist's language list.
                    language = languages[number - 1];
                }
                // Each component's locator copies every field of the service locator but carries
                // only that component's tag.
                result[i] = new ServiceComponentImpl(service,
                    new BDLocator(locator.getDiscId(), locator.getTitleNumber(),
                                  locator.getPlayListId(), locator.getPlayItemId(),
                                  locator.getMarkId(), new String[] { tags[i] }),
                    language);
            }
        }
        catch (InvalidLocatorException e)
        {
            // A locator that cannot be built fails the request the same way a missing stream does.
            postResult(SIRequestFailureType.DATA_UNAVAILABLE);
            return;
        }
        postResult(result);
    }

    // The tag kinds as BDLocator checks them: V2, A1, A2 or P.
    private static int streamKind(String kind)
    {
        if (kind.equals("A1"))
            return Database.PRIMARY_AUDIO;
        if (kind.equals("A2"))
            return Database.SECONDARY_AUDIO;
        if (kind.equals("V2"))
            return Database.SECONDARY_VIDEO;
        // Any other kind, P included, is treated as subtitles.
        return Database.SUBTITLE;
    }

    /**
     * The disc is read at once, so nothing is left pending.
     */
    protected boolean doCancel()
    {
        return true;
    }

    protected void doCleanup(int reason)
    {
    }
}
