/*
 * Card or coupon record parsed from JSON through the package-level fill. fill writes every field
 * into an instance it is given, so subclasses such as Coupon can reuse the parsing and keep their
 * own type. Missing keys give defaults of false, 0, 0.0 or an empty string.
 */
package com.zenvono.pay.entity;

import org.json.JSONObject;

/** A card/coupon of the user; type 1 is for one game (gameName), 2 for a range of games (gameRange, rule). */
public class CardInfo {
    private boolean permanent;
    private long startTime;
    private long endTime;
    private int type;
    private String gameName;
    private String gameRange;
    private String rule;
    private String title;
    private double amount;

    public static CardInfo fromJson(JSONObject json) {
        return fill(new CardInfo(), json);
    }

    /**
     * Returns the same card it was given, so a caller can cast the result back to the subclass it
     * passed in, as Coupon.parseList does.
     */
    static CardInfo fill(CardInfo card, JSONObject json) {
        card.permanent = json.optBoolean("isPermanent");
        card.startTime = json.optLong("startTime");
        card.endTime = json.optLong("endTime");
        card.type = json.optInt("type");
        card.gameName = json.optString("gameName");
        card.gameRange = json.optString("gameRange");
        card.rule = json.optString("rule");
        card.title = json.optString("title");
        // The explicit 0 fallback also applies when amount is present but cannot be read as a
        // number.
        card.amount = json.optDouble("amount", 0);
        return card;
    }

    public boolean isPermanent() {
        return permanent;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getType() {
        return type;
    }

    public String getGameName() {
        return gameName;
    }

    public String getGameRange() {
        return gameRange;
    }

    public String getRule() {
        return rule;
    }

    public String getTitle() {
        return title;
    }

    public double getAmount() {
        return amount;
    }
}
