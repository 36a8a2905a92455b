/*
 * Keeps a shared ring of random doubles in static fields: init fills it with Math.random values,
 * load puts a given array in its place, and get returns entries in order and wraps to the start,
 * so the sequence repeats every size calls.
 */
package com.drabelio.sketch;

public class Random {

    static double[] kernal;
    static int      index;
    static int      size;

    public static void init(int complexity){

        kernal = new double[complexity];

        for(int i=0; i < complexity; i++){
            kernal[i] = Math.random();
        }

        Random.size  = complexity;

        index=0;

    }

    public static void load(double[] newKernal){

        Random.kernal = newKernal;
        size = kernal.length;
        index=0;

    }

    public static void save(){


    }

    public static double get(){

        double random = kernal[index];

        index++;

        if(index>=size){
            index = 0;
        }

        return random;

    }

    public static int getComplexity(){
        return size;
    }

    public void refresh(){
        index = 0;
    }

}
