/*
 * Extends LangagueRecord with a URL, a word string and a translation string, all stored as given.
 * Accessor names differ from the fields: getWord and setWord use words, and getTrad and setTrad
 * use vocabularytraduction_fr.
 */
package com.braririx.data.model;

public class VocabularyRecord extends LangagueRecord
{
    private String URL;
    private String words;
    private String vocabularytraduction_fr;

    public String getURL()
    {
        return URL;
    }

    public void setURL(String URL)
    {
        this.URL = URL;
    }

    public String getWord()
    {
        return words;
    }

    public void setWord(String word)
    {
        this.words = word;
    }

    public String getTrad()
    {
        return vocabularytraduction_fr;
    }

    public void setTrad(String trad)
    {
        this.vocabularytraduction_fr = trad;
    }

}
