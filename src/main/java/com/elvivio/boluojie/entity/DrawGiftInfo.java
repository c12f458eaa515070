/*
 * Stores a hand-drawn gift as a point string plus the size of the board it was drawn on. Points
 * are written as x,y pairs joined by a vertical bar. generatePointString builds that string and
 * getPointList parses it back.
 */
package com.elvivio.boluojie.entity;

import android.graphics.Point;

import com.elvivio.boluojie.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DrawGiftInfo extends Entity {

    private String pointStr;
    private int boardWidth;
    private int boardHeight;

    public DrawGiftInfo (String pointStr, int boardWidth, int boardHeight) {
        this.pointStr = pointStr;
        this.boardWidth = boardWidth;
        this.boardHeight = boardHeight;
    }

    public DrawGiftInfo (List<Point> pointList, int boardWidth, int boardHeight) {
        this.pointStr = generatePointString(pointList);
        this.boardWidth = boardWidth;
        this.boardHeight = boardHeight;
    }

    /**
     * Reads the three keys in order. If a cast fails, for example a missing dimension unboxing
     * from null or a Long where an Integer is expected, the catch stops there and leaves the later
     * fields at their defaults.
     */
    public DrawGiftInfo (Map map) {
        try{
            this.pointStr = (String)map.get("pointStr");
            this.boardWidth = (int)map.get("boardWidth");
            this.boardHeight = (int)map.get("boardHeight");
        }catch (Exception e){
            return;
        }
    }

    public String getPointStr() {
        return pointStr;
    }

    public void setPointStr(String pointStr) {
        this.pointStr = pointStr;
    }

    public int getBoardWidth() {
        return boardWidth;
    }

    public void setBoardWidth(int boardWidth) {
        this.boardWidth = boardWidth;
    }

    public int getBoardHeight() {
        return boardHeight;
    }

    public void setBoardHeight(int boardHeight) {
        this.boardHeight = boardHeight;
    }

    public List<Point> getPointList() {
        List<Point> list = null;
        if (StringUtils.isBlank(pointStr)) {
            list = new ArrayList<>();
        } else {
            list = new ArrayList<>();
            // split takes a regex, so the bar is escaped; each piece must be an integer, a comma
            // and an integer or parseInt or the index lookup throws, and 3,4|5,6 yields (3,4) then
            // (5,6) in a new list each call.
            String[] pointStrList = this.pointStr.split("\\|");
            for (String pointPairStr : pointStrList) {
                String[] pointPairList = pointPairStr.split(",");
                list.add(new Point(Integer.parseInt(pointPairList[0]), Integer.parseInt(pointPairList[1])));
            }
        }
        return list;
    }

    public String generatePointString (List<Point> pointList) {
        StringBuffer stringBuffer = new StringBuffer();
        for (Point point : pointList) {
            stringBuffer.append(point.x + "," + point.y + "|");
        }
        // Drops the trailing bar, so two points give 3,4|5,6 while an empty list gives an empty
        // string.
        if (stringBuffer.length() > 1)
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        return stringBuffer.toString();
    }
}
