package org.galmera.notepad;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int edittext=0x7f04000b;
        public static final int maincolor1=0x7f040000;
        public static final int maincolor2=0x7f040001;
        public static final int maincolor3=0x7f040002;
        public static final int maincolor4=0x7f040003;
        public static final int maincolor5=0x7f040004;
        public static final int maincolor6=0x7f040005;
        public static final int maincolor7=0x7f040006;
        public static final int maincolor8=0x7f040007;
        public static final int maincolor9=0x7f040008;
        public static final int textcolor1=0x7f040009;
        public static final int textcolor2=0x7f04000a;
    }
    public static final class drawable {
        public static final int addnote=0x7f020000;
        public static final int cancel=0x7f020001;
        public static final int color=0x7f020002;
        public static final int delete=0x7f020003;
        public static final int edit=0x7f020004;
        public static final int etboxbg=0x7f020005;
        public static final int etcursor=0x7f020006;
        public static final int save=0x7f020007;
        public static final int settings=0x7f020008;
        public static final int share=0x7f020009;
        public static final int switch_thumb=0x7f02000a;
        public static final int switch_track=0x7f02000b;
        public static final int sync=0x7f02000c;
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int ddeleted=0x7f050020;
        public static final int deldrawdb=0x7f050016;
        public static final int delete=0x7f050009;
        public static final int deleted=0x7f050010;
        public static final int delnotedb=0x7f050015;
        public static final int dlistempty=0x7f05001f;
        public static final int draw=0x7f05001e;
        public static final int drawings=0x7f05001c;
        public static final int edit_note=0x7f050004;
        public static final int exit=0x7f05000f;
        public static final int fileformat=0x7f050019;
        public static final int getalink=0x7f05001a;
        public static final int htmlmode=0x7f050013;
        public static final int invalidop=0x7f05000b;
        public static final int listempty=0x7f050002;
        public static final int mustdrawed=0x7f050021;
        public static final int mustfilled=0x7f05000d;
        public static final int new_draw=0x7f05001d;
        public static final int new_note=0x7f050003;
        public static final int nightmode=0x7f050012;
        public static final int notehint1=0x7f050006;
        public static final int notehint2=0x7f050007;
        public static final int noteslist=0x7f050001;
        public static final int noteview2=0x7f05000a;
        public static final int notext=0x7f05000c;
        public static final int pressmode=0x7f050014;
        public static final int saved=0x7f05000e;
        public static final int settings=0x7f050011;
        public static final int sharedetail=0x7f05001b;
        public static final int sharemenu=0x7f050017;
        public static final int textformat=0x7f050018;
        public static final int view_note=0x7f050005;
        public static final int warning=0x7f050008;
    }
    public static final class style {
        public static final int AppTheme=0x7f060000;
    }
}
