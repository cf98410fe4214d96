/*
 * Holds the display timing values from the ad XML and the list of pubs, and picks one pub for a
 * language by weighted random choice.
 */
package com.allevan.android.goevent.modules.ads;

import java.util.ArrayList;
import java.util.Random;

public class PubSet {
    private Random random = new Random();

    private final int displayTime;
    private final int timeBetweenDisplays;
    private final ArrayList<Pub> pubs = new ArrayList<Pub>();

    public PubSet(int displayTime, int timeBetweenDisplays) {
        this.displayTime = displayTime;
        this.timeBetweenDisplays = timeBetweenDisplays;
    }

    /**
     * Candidates need a non-null URL for lang and a non-zero weight; if there are none the result
     * is null, and a single candidate is returned without drawing. With weights 1 and 3 the sum is
     * 4, so r = 0 picks the first and r = 1 to 3 the second, a 25/75 split.
     */
    public Pub getRandomPubInSet(int lang){
        Pub pub = null;
        int weigthSum = 0;
        ArrayList<Pub> pubsInLang = new ArrayList<Pub>();
        for( Pub pubItem : pubs ){
            if(pubItem.getImageUrl(lang) != null && pubItem.getWeight() != 0){
                pubsInLang.add(pubItem);
                weigthSum += pubItem.getWeight();
            }
        }
        if(pubsInLang.size() == 1){
            pub = pubsInLang.get(0);
        } else if(pubsInLang.size() > 1){
            // weighted random pick over the candidate pubs
            int r = random.nextInt(weigthSum);
            int weight = 0;
            for(Pub pubItem : pubsInLang){
                if(r >= weight && r < weight + pubItem.getWeight()){
                    pub = pubItem;
                    break;
                }
                weight += pubItem.getWeight();
            }
        }

        return pub;
    }

    public void addPub(Pub pub ){
        this.pubs.add(pub);
    }

    public int getDisplayTime() {
        return displayTime;
    }

    public int getTimeBetweenDisplays() {
        return timeBetweenDisplays;
    }

    /**
     * Returns the internal list itself, so changes made through it affect later picks.
     */
    public ArrayList<Pub> getPubArray(){
        return pubs;
    }
}
