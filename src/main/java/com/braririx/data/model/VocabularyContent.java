/*
 * Holds one vocabulary word's content: category title, subtitle, order, word, sound, image and a
 * list of VocabularyExampleItem. For categorytitle, subtitle and word, the getters return "" when
 * Utils.isEmpty reports the value empty, and otherwise return it with every "<br>" removed.
 * Setters store raw values, so the stored text keeps its tags. Order, sound and image are returned
 * exactly as stored.
 */
package com.braririx.data.model;

import com.braririx.Utils;
import com.braririx.data.cache.ICacheContext;

import java.io.Serializable;
import java.util.ArrayList;

public class VocabularyContent extends DataObject implements Serializable
{
    private long vocabularyid;

    private String categorytitle;

    private String subtitle;

    private String order;


    private String word;

    private String sound;

    private String image;

    /**
     * Starts as an empty list and is returned live by getContents. setContents swaps the
     * reference, so null passed there reaches callers.
     */
    private ArrayList<VocabularyExampleItem> contents = new ArrayList<>();

    public VocabularyContent(ICacheContext cacheContext)
    {
        super(cacheContext);
    }

    /**
     * @return The vocabularyid
     */
    public long getVocabularyid()
    {
        return vocabularyid;
    }

    /**
     * @param vocabularyid The vocabularyid
     */
    public void setVocabularyid(long vocabularyid)
    {
        this.vocabularyid = vocabularyid;
    }

    public String getCategorytitle()
    {
        if (Utils.isEmpty(categorytitle))
        {
            return "";
        }
        else
        {
            // Example: "Les<br>animaux" returns "Lesanimaux" with no space added. Only the exact
            // lowercase "<br>" is matched, so "<BR>" or "<br/>" stay in the text.
            return categorytitle.replace("<br>", "");
        }
    }

    public void setCategorytitle(String _categroytitle)
    {
        this.categorytitle = _categroytitle;
    }

    public String getSubtitle()
    {
        if (Utils.isEmpty(subtitle))
        {
            return "";
        }
        else
        {
            return subtitle.replace("<br>", "");
        }
    }

    public void setSubtitle(String _subtitle)
    {
        this.subtitle = _subtitle;
    }


    public String getOrder()
    {
        return order;
    }

    public void setOrder(String _order)
    {
        this.order = _order;
    }


    public String getWord()
    {
        if (Utils.isEmpty(word))
        {
            return "";
        }
        else
        {
            return word.replace("<br>", "");
        }
    }

    public void setWord(String _word)
    {
        this.word = _word;
    }

    public String getSound()
    {
        return sound;
    }

    public void setSound(String _sound)
    {
        this.sound = _sound;
    }

    public String getImage()
    {
        return image;
    }

    public void setImage(String _image)
    {
        this.image = _image;
    }

    public ArrayList<VocabularyExampleItem> getContents()
    {
        return contents;
    }

    public void setContents(ArrayList<VocabularyExampleItem> contents)
    {
        this.contents = contents;
    }
}
