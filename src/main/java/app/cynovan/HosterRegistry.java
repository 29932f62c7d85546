/*
 * Static table that groups host-name fragments by hoster: each inner list holds the strings that
 * designate one hoster. The table and its size are built once, when the class is loaded, and are
 * read only through the two static fields.
 */
package app.cynovan;

import java.util.List;

import app.shared.StreamHelpers;

/**
 * HosterRegistry — table des alias d'hébergeurs : chaque entrée regroupe les
 * fragments de nom d'hôte qui désignent un même hébergeur.
 */
public abstract class HosterRegistry {

    /**
     * Twenty groups in all; a group with one name uses a one-element list, so every entry is a
     * List of strings. The order within a group and between groups is kept as written.
     */
    public static final List hosterAliases = StreamHelpers.listOfVarargs(new List[]{
            StreamHelpers.listOfVarargs(new String[]{"doodstream", "dood.", "dood"}),
            StreamHelpers.singletonListOf("uqload"),
            StreamHelpers.listOfVarargs(new String[]{"voe", "sandratableother", "jilliandescribecompany", "maxfinishseveral"}),
            StreamHelpers.listOfVarargs(new String[]{"mixdrop", "mixloads"}),
            StreamHelpers.listOfVarargs(new String[]{"filemoon", "filmoon", "xcoic", "byse"}),
            StreamHelpers.listOfVarargs(new String[]{"streamtape", "strtape", "tapepops"}),
            StreamHelpers.singletonListOf("vidzy"),
            StreamHelpers.singletonListOf("vidmoly"),
            StreamHelpers.listOfVarargs(new String[]{"netu", "waaw", "hqq"}),
            StreamHelpers.listOfVarargs(new String[]{"filelions", "vidhide", "earnvids", "minochinos", "shoooot"}),
            StreamHelpers.listOfVarargs(new String[]{"upstream", "upvid"}),
            StreamHelpers.listOfVarargs(new String[]{"lulustream", "luluvdo", "lulu.st", "streamhihi"}),
            StreamHelpers.singletonListOf("vidoza"),
            StreamHelpers.listOfVarargs(new String[]{"swish", "playerwish", "streamwish", "hanerix", "hgcloud"}),
            StreamHelpers.listOfVarargs(new String[]{"dsvplay", "ddstream"}),
            StreamHelpers.singletonListOf("vudeo"),
            StreamHelpers.listOfVarargs(new String[]{"tipfly", "oneupload"}),
            StreamHelpers.listOfVarargs(new String[]{"savefiles", "streamhls"}),
            StreamHelpers.listOfVarargs(new String[]{"stape", "shavetape"}),
            StreamHelpers.listOfVarargs(new String[]{"flix555", "fmx", "bigwarp"})});

    /**
     * Number of groups, 20 with the table as written. It must stay below hosterAliases, because
     * static initializers run in textual order and an earlier position would read a list that is
     * still null.
     */
    public static final int hosterCount = hosterAliases.size();
}
