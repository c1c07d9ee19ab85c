/*
 * Orders YTMedia by ascending height, so sorting puts the smallest height first.
 */
package co.lorrefen.study.trend1.players.exo.utils;

import co.lorrefen.study.trend1.players.exo.model.YTMedia;

import java.util.Comparator;

public class SortByHeight implements Comparator<YTMedia>
{
    @Override
    public int compare(YTMedia a, YTMedia b)
    {
        // Comparing heights 360 and 720 gives -360, which places a first.
        return a.getHeight() - b.getHeight();
    }
}
