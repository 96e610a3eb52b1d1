package com.velrivik.lib_ble;

public final class R {
    public static final class attr {
        public static final int Text=0x7f010140;
        public static final int LineProgressColor=0x7f010139;
        public static final int color=0x7f0100ee;
        public static final int DialViewbackground=0x7f0100ec;
        public static final int isDisplay=0x7f010120;
        public static final int maxProgress=0x7f01011f;
        public static final int progressWidth=0x7f01011c;
        public static final int size=0x7f01011d;
        public static final int Linemax=0x7f01013e;
        public static final int LinetextColor=0x7f01013a;
        public static final int Batterymax=0x7f0100de;
        public static final int Batteryprogress=0x7f0100dd;
        public static final int Linebackground=0x7f01013f;
        public static final int ProgressColor=0x7f0100dc;
        public static final int Batterybackground=0x7f0100df;
        public static final int Content=0x7f010141;
        public static final int LinetextIsDisplayable=0x7f01013c;
        public static final int LinetextSize=0x7f01013b;
        public static final int image=0x7f0100d8;
        public static final int mask=0x7f0100d9;
        public static final int mask_max=0x7f0100db;
        public static final int mask_progress=0x7f0100da;
        public static final int max=0x7f010117;
        public static final int pointer_image=0x7f0100ed;
        public static final int progress=0x7f01013d;
        public static final int progressBGColor=0x7f01011b;
        public static final int progressColor=0x7f01011a;
        public static final int roundColor=0x7f010112;
        public static final int roundProgressColor=0x7f010113;
        public static final int roundWidth=0x7f010114;
        public static final int style=0x7f010119;
        public static final int textColor=0x7f010115;
        public static final int textIsDisplayable=0x7f010118;
        public static final int textSize=0x7f010116;
        public static final int thermometer_max=0x7f010143;
        public static final int thermometer_progress=0x7f010142;
        public static final int thermometer_progressBg=0x7f010145;
        public static final int thermometer_progressPic=0x7f010144;
        public static final int unitSize=0x7f01011e;
    }
    public static final class styleable {
        public static final int[] BatterView={
                0x7f0100d8, 0x7f0100d9, 0x7f0100da, 0x7f0100db
        };
        public static final int BatterView_image=0;
        public static final int BatterView_mask=1;
        public static final int BatterView_mask_max=3;
        public static final int BatterView_mask_progress=2;
        public static final int[] Battery={
                0x7f0100dc, 0x7f0100dd, 0x7f0100de, 0x7f0100df
        };
        public static final int Battery_Batterybackground=3;
        /**
         <p>This symbol is the offset where the {@link com.velrivik.lib_ble.R.attr#Batterymax}
         attribute's value can be found in the {@link #Battery} array.

         @attr ref com.velrivik.lib_ble.R.styleable#Battery_Batterymax
         */
        public static final int Battery_Batterymax=2;
        /**
         <p>This symbol is the offset where the {@link com.velrivik.lib_ble.R.attr#Batteryprogress}
         attribute's value can be found in the {@link #Battery} array.

         @attr ref com.velrivik.lib_ble.R.styleable#Battery_Batteryprogress
         */
        public static final int Battery_Batteryprogress=1;
        /**
         <p>This symbol is the offset where the {@link com.velrivik.lib_ble.R.attr#ProgressColor}
         attribute's value can be found in the {@link #Battery} array.

         @attr ref com.velrivik.lib_ble.R.styleable#Battery_ProgressColor
         */
        public static final int Battery_ProgressColor=0;
        public static final int[] DialView={
                0x7f0100ec, 0x7f0100ed
        };
        public static final int DialView_DialViewbackground=0;
        public static final int DialView_pointer_image=1;
        public static final int[] RoundProgressBar={
                0x7f010112, 0x7f010113, 0x7f010114, 0x7f010115,
                0x7f010116, 0x7f010117, 0x7f010118, 0x7f010119
        };
        public static final int RoundProgressBar2_color=0;
        public static final int RoundProgressBar2_isDisplay=7;
        public static final int RoundProgressBar2_maxProgress=6;
        public static final int[] RoundProgressBar2={
                0x7f0100ee, 0x7f01011a, 0x7f01011b, 0x7f01011c,
                0x7f01011d, 0x7f01011e, 0x7f01011f, 0x7f010120
        };
        public static final int RoundProgressBar_roundColor=0;
        public static final int RoundProgressBar_roundProgressColor=1;
        public static final int RoundProgressBar_roundWidth=2;
        public static final int RoundProgressBar_textColor=3;
        public static final int RoundProgressBar_textSize=4;
        /**
         <p>This symbol is the offset where the {@link com.velrivik.lib_ble.R.attr#max}
         attribute's value can be found in the {@link #RoundProgressBar} array.

         @attr ref com.velrivik.lib_ble.R.styleable#RoundProgressBar_max
         */
        public static final int RoundProgressBar_max=5;
        /**
         <p>This symbol is the offset where the {@link com.velrivik.lib_ble.R.attr#textIsDisplayable}
         attribute's value can be found in the {@link #RoundProgressBar} array.

         @attr ref com.velrivik.lib_ble.R.styleable#RoundProgressBar_textIsDisplayable
         */
        public static final int RoundProgressBar_textIsDisplayable=6;
        /**
         <p>This symbol is the offset where the {@link com.velrivik.lib_ble.R.attr#style}
         attribute's value can be found in the {@link #RoundProgressBar} array.

         @attr ref com.velrivik.lib_ble.R.styleable#RoundProgressBar_style
         */
        public static final int RoundProgressBar_style=7;
        public static final int RoundProgressBar2_progressColor=1;
        public static final int RoundProgressBar2_progressBGColor=2;
        public static final int RoundProgressBar2_progressWidth=3;
        public static final int RoundProgressBar2_size=4;
        public static final int RoundProgressBar2_unitSize=5;
        public static final int[] Thermometer={
                0x7f010139, 0x7f01013a, 0x7f01013b, 0x7f01013c,
                0x7f01013d, 0x7f01013e, 0x7f01013f, 0x7f010140,
                0x7f010141
        };
        public static final int[] Thermometer2={
                0x7f010142, 0x7f010143, 0x7f010144, 0x7f010145
        };
        public static final int Thermometer2_thermometer_max=1;
        public static final int Thermometer2_thermometer_progress=0;
        public static final int Thermometer2_thermometer_progressBg=3;
        public static final int Thermometer2_thermometer_progressPic=2;
        public static final int Thermometer_Content=8;
        public static final int Thermometer_LineProgressColor=0;
        public static final int Thermometer_Linebackground=6;
        public static final int Thermometer_Linemax=5;
        public static final int Thermometer_LinetextColor=1;
        public static final int Thermometer_LinetextIsDisplayable=3;
        public static final int Thermometer_LinetextSize=2;
        public static final int Thermometer_Text=7;
        public static final int Thermometer_progress=4;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02005e;
    }
    public static final class id {
        public static final int FILL=0x7f0b0048;
        public static final int STROKE=0x7f0b0049;
    }
    public static final class string {
        public static final int HTC=0x7f06001c;
        public static final int HTD=0x7f06001d;
        public static final int HV=0x7f06001e;
        public static final int LTC=0x7f060026;
        public static final int LTD=0x7f060027;
        public static final int LV=0x7f060028;
        public static final int OCC=0x7f06002d;
        public static final int OCD=0x7f06002e;
        public static final int cell=0x7f06004d;
    }
}
