package com.evlalix.zombie;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int communicate=0x7f020000;
        public static final int config=0x7f020001;
        public static final int connect=0x7f020002;
        public static final int connecting=0x7f020003;
        public static final int disconnect=0x7f020004;
        public static final int fullversion=0x7f020005;
        public static final int map=0x7f020006;
        public static final int shout=0x7f020007;
        public static final int evlalix=0x7f020008;
        public static final int skinhaturl=0x7f020009;
        public static final int zombie=0x7f02000a;
        public static final int zombie2=0x7f02000b;
    }
    public static final class id {
        public static final int banner=0x7f060013;
        public static final int bannerconfig=0x7f060022;
        public static final int btCommand=0x7f060019;
        public static final int btCommunicate=0x7f06001b;
        public static final int btConnect=0x7f06001c;
        public static final int btMap=0x7f06001d;
        public static final int btQuit=0x7f060010;
        public static final int btSend=0x7f06000f;
        public static final int btSendtop=0x7f06000c;
        public static final int button1=0x7f06000a;
        public static final int button2=0x7f06002a;
        public static final int buttonskinhaturl=0x7f060028;
        public static final int cbarrows=0x7f060007;
        public static final int cbfullscreen=0x7f060008;
        public static final int cbmute=0x7f060003;
        public static final int cborientation=0x7f060004;
        public static final int cbrestart=0x7f060006;
        public static final int cpInfo=0x7f06000d;
        public static final int cpInfo2=0x7f060011;
        public static final int imageButton1=0x7f06001f;
        public static final int imageButton2=0x7f06001e;
        public static final int lbversion=0x7f060029;
        public static final int linearLayout1=0x7f060009;
        public static final int linearLayout2=0x7f060000;
        public static final int linearLayout3=0x7f060021;
        public static final int linearLayout4=0x7f06000e;
        public static final int linearLayout7=0x7f060027;
        public static final int linearLayoutDialog=0x7f060020;
        public static final int linearLayoutInfoDialog=0x7f06000b;
        public static final int mView=0x7f060017;
        public static final int mWait=0x7f06001a;
        public static final int relativeLayout1=0x7f060018;
        public static final int relativeLayoutsplash=0x7f060014;
        public static final int rootlayout=0x7f060012;
        public static final int skinhatdisclaimer=0x7f060025;
        public static final int skinhaturl=0x7f060024;
        public static final int splashimage=0x7f060015;
        public static final int splashtext=0x7f060016;
        public static final int tableLayout1=0x7f060001;
        public static final int tableRow1=0x7f060002;
        public static final int tableRow2=0x7f060005;
        public static final int textView1=0x7f060023;
        public static final int twitter=0x7f060026;
    }
    public static final class layout {
        public static final int configdialog=0x7f030000;
        public static final int infodialog=0x7f030001;
        public static final int main=0x7f030002;
        public static final int menudialog=0x7f030003;
        public static final int skinhatdialog=0x7f030004;
    }
    public static final class raw {
        public static final int car=0x7f040000;
        public static final int door=0x7f040001;
        public static final int fanfare=0x7f040002;
        public static final int shit=0x7f040003;
        public static final int shotgun=0x7f040004;
        public static final int shotgun2=0x7f040005;
        public static final int shower=0x7f040006;
        public static final int splash=0x7f040007;
        public static final int tv=0x7f040008;
        public static final int zombierip=0x7f040009;
        public static final int zombierip2=0x7f04000a;
        public static final int zombierip3=0x7f04000b;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int skinhaturl=0x7f050001;
    }
}
