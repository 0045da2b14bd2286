/*
 * Writes formatted, per-module trace lines to stdout, stderr or a file, driven by profiles read
 * once from a properties file. The first constructor or setTraceEnabled call runs init, which
 * loads the properties and builds the profile list plus a separate static profile. Each Trace
 * instance then binds to the first profile whose module filter is absent or names it exactly;
 * module names listed as device controls may instead be switched on at runtime to use the static
 * profile. println asks isOn whether the scope and category bits pass a profile's filters,
 * assembles the configured output fields with the profile's separator, and writes and flushes
 * through that profile's writer, which Profile.init opens lazily and heads with a banner. The
 * first time any trace answers on, a one-shot AWT warning window appears unless the
 * JavaPOS.XWindows system property is "false".
 */
package com.wn.retail.jpos.trace;

import com.wn.retail.jpos.PropertyFileReader;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;


/**
 *  Trace handling.
 */
public class Trace
{
  // trace scope
  
  /**
   *  Trace scope : trace for user.
   */
  public static final int USER        = 0x0001;
  
  /**
   *  Trace scope : trace for internal.
   */
  public static final int INTERNAL    = 0x0002;
  
  
  // trace categories
  
  /**
   *  Trace category : method.
   */
  public static final int METHOD      = 0x0001;
  
  /**
   *  Trace category : event.
   */
  public static final int EVENT       = 0x0002;
  
  /**
   *  Trace category : exception.
   */
  public static final int EXCEPTION   = 0x0004;
  
  /**
   *  Trace category : status.
   */
  public static final int STATUS      = 0x0008;
  
  /**
   *  Trace category : instance.
   */
  public static final int INSTANCE    = 0x0010;
  
  /**
   *  Trace category : database.
   */
  public static final int DATABASE    = 0x0020;
  
  /**
   *  Trace category : special.
   */
  public static final int SPECIAL     = 0x0400;
  
  
  // trace output field type
  private static final int TIME         = 1;
  private static final int SCOPE        = 2;
  private static final int CATEGORY     = 3;
  private static final int MODULE       = 4;
  private static final int THREAD       = 5;
  private static final int MESSAGE      = 6;
  
  // trace filter control
  private static final int ALL       = 0xFFFFFFFF;
  
  
  /**
   * Set once in the static block from the WNJavaPOS.trace.debug system property; it gates every
   * verboseMsg diagnostic print to System.out.
   */
  private static boolean  debug             = false;
  /**
   * traceInitialized and initFailed are latched by init: after a failed load initFailed stays
   * true, and no instance constructed later can trace.
   */
  private static boolean  traceInitialized  = false;
  private static boolean  initFailed        = false;
  /**
   * Profiles in the order named by the "profiles" property; the constructor takes the first match,
   * so this order decides precedence. Null when that property is absent, which leaves only
   * runtime-enabled device controls able to trace.
   */
  private static Vector   profiles          = null;
  
  /**
   * Padding source for setLength; it doubles itself whenever a wider pad is requested, so it only
   * ever grows.
   */
  private static String   blanks            = "                    ";
  private static final String zeros         = "00000000000000000000";
  /**
   * Built from the profile_static.* keys on every successful load, even when no "profiles" key
   * exists; isOn and println fall back to it for device controls enabled through setTraceEnabled.
   * Missing keys give it the defaults: all scopes and categories, stdout, all six fields.
   */
  private static Profile  staticProfile1    = null;
  
  /**
   * Set before the warning window is built, so the window is attempted at most once per JVM even
   * if creating it throws.
   */
  private static boolean  frameWasShown     = false;
  /**
   * Zero until the first timestamp is produced; getTime then measures every later time from that
   * moment.
   */
  private static long     startTime         = 0;
  
  // device control names whose trace can be switched on/off at runtime
  private static String[]  controlNames;
  /**
   * Parallel to controlNames by index; all entries start false, so runtime control trace stays off
   * until setTraceEnabled switches one on.
   */
  private static boolean[] controlTraceEnabled;

  // name of the traced module
  private String  module;

  // profile used for this module, null if none matched
  private Profile profile;

  // control is prepared to write trace information
  private boolean prepared;

  // index into controlNames, -1 if the module is no device control
  private int     controlIndex = -1;
  
  static {
      // Exact module names that count as device controls; the constructor and setTraceEnabled
      // compare with equals, so case and the DC- prefix must match.
      controlNames = new String[] { "DC-BumpBar", 
                                    "DC-CashChanger", 
                                    "DC-CashDrawer", 
                                    "DC-CAT", 
                                    "DC-CheckScanner", 
                                    "DC-CoinDispenser", 
                                    "DC-FiscalPrinter", 
                                    "DC-HardTotals", 
                                    "DC-Keylock", 
                                    "DC-LineDisplay", 
                                    "DC-MICR", 
                                    "DC-MotionSensor", 
                                    "DC-MSR", 
                                    "DC-PINPad", 
                                    "DC-PointCardRW", 
                                    "DC-POSKeyboard", 
                                    "DC-POSPower", 
                                    "DC-POSPrinter", 
                                    "DC-RemoteOrderDisplay", 
                                    "DC-Scale", 
                                    "DC-Scanner", 
                                    "DC-SignatureCapture", 
                                    "DC-ToneIndicator"
                  };
  
      controlTraceEnabled = new boolean[controlNames.length];
      // unnessesary..
      for(int idx = 0; idx < controlTraceEnabled.length; idx++ ) {
          controlTraceEnabled[idx] = false;
      }
      
      try {
          // Boolean.getBoolean yields true only when the property text is "true", ignoring case; a
          // security manager refusing the read leaves debug false.
          debug = Boolean.getBoolean("WNJavaPOS.trace.debug");
      } catch (SecurityException ignore) { }
      
  }

  /**
   * Public method which can be used by Controlclasses to enable/disable traces.<br><br>
   * 
   * Note: If trace initialization failed, simply nothing happens. (no exceptions thrown...)
   * 
   */
  public static void setTraceEnabled( String controlName, boolean enabled) {
      // Running init here loads the properties on first use; if loading failed, the flag array is
      // left untouched.
      if ( ! init() ) {
          return;
      }
      verboseMsg( "WNJavaPOS-Trace:setTraceEnabled(" + controlName + ", " + enabled + ")");
      // Linear search by exact name; an unknown control name changes nothing. The flag is shared
      // by every instance whose module has this name, and it only takes effect for instances that
      // were prepared in their constructor.
      for( int idx = 0; idx < controlTraceEnabled.length; idx++ ) {
          if ( controlNames[idx].equals(controlName) ) {
              controlTraceEnabled[idx] = enabled;
              verboseMsg( "WNJavaPOS-Trace:setTraceEnabled(): idx=" + idx + " is " + enabled);
              return;
          }
      }
  }    
  
  /**
   * Used only by main, to obtain the class name for its usage message.
   */
  private Trace()
  {
  }
  
  
  /**
   *  Construct a Trace related to a module.
   *
   *  @param module  name of related module
   */
  public Trace( String module )
  {
    boolean foundProfile;
    
    try
    {
      foundProfile = false;
      
      this.module  = module;
      profile      = null;
      prepared     = false;
      
      verboseMsg("WNJavaPOS-Trace:ctor(" + module + ") called");
      
      // A failed or earlier-failed load leaves prepared false, so isOn answers false for this
      // instance for its whole life.
      if ( ! init() )
      {
        verboseMsg("WNJavaPOS-Trace:ctor(" + module + ") : init failed");
        return;
      }

      // matches controlName to controlIndex, needed and used
      // later to enable/disable trace.
      controlIndex = -1;
      // Resolved once here so isOn can read the runtime flag by index without repeating the name
      // search.
      for( int idx = 0; idx < controlTraceEnabled.length; idx++ ) {
          if ( controlNames[idx].equals(module) ) {
              controlIndex = idx;
              break;
          }
      }

      // The first profile with no module filter, or whose module list holds an element equal to
      // this name, wins; e.g. with profiles "p1,p2" where p1 lists only DC-Scale, module
      // DC-Scanner falls through to p2.
      if ( profiles != null )
      {
        Enumeration e = profiles.elements();
        Profile     p;
        
        while ( e.hasMoreElements() )
        {
          p = (Profile) e.nextElement();
          
          if (debug) { verboseMsg("WNJavaPOS-Trace:ctor(" + module + ") : p.filerModules:" + (p.filterModules == null ? "<null>" : p.filterModules.toString())); }
          if (p.filterModules == null)
          {
            // no modules defined, means trace for all modules
            profile = p;
            foundProfile = true;
            break;
          }
          
          if ( p.filterModules.indexOf(module) >= 0 )
          {
            profile = p;
            foundProfile = true;
            
            break;
          }
        }
      }
        
      // A device control with no matching profile is still prepared, with profile left null, so
      // isOn can route it to the static profile once setTraceEnabled turns it on.
      if ( !foundProfile && (controlIndex >= 0) ) {
          // no profile matches, but the module is a device control
          // whose trace can be switched on at runtime
          foundProfile=true;
      }
        
      if ( ! foundProfile )
      {
        verboseMsg("no profile for module " + module);
        return;
      }
      
      // Opening the profile's writer here writes the banner when the module is constructed, not on
      // its first trace line; if opening fails, prepared stays false and this instance never
      // traces, not even through the static profile.
      if ( profile != null )
      {
        if ( ! profile.init() )
        {
          return;
        }
        
        verboseMsg("prepared to use profile " + profile.name + " for module " + module);
      }
      
      // Set only after all checks pass; println clears it again when a write throws.
      prepared = true;
    }
    catch ( Exception e )
    {
      // Any unexpected failure keeps the fields as assigned so far, with prepared still false.
      verboseMsg("constructor for module " + module + " failed: " + e.getMessage());
    }
  }
  
  private static void showWarningFrame()
  {
    if ( frameWasShown )
    {
      return;
    }
    
    try
    {
        System.out.println("WN JavaPOS Controls; JavaPOS.XWindows=" + System.getProperty("JavaPOS.XWindows","true") );
        // Setting JavaPOS.XWindows to "false" suppresses the window for the rest of this JVM's
        // life; the property defaults to "true". A SecurityException while reading it falls
        // through and still tries to show the window.
        if (System.getProperty("JavaPOS.XWindows","true").equals("false")) {
            // show no warning window
            frameWasShown = true;
            return;
        }
    }
    catch ( SecurityException ignore )
    {
      System.out.println("cannot get system property 'JavaPOS.XWindows', running in browser ??");
    }
    
    frameWasShown = true;
    
    // Building and showing the window happens inside a catch-all; a failure such as having no
    // display is swallowed, and since frameWasShown is already true no retry follows.
    try
    {
      String  text = "NOTE:\n\nWincor Nixdorf JavaPOS Trace is enabled for at least one module.\n\n\n\n This may reduce significantly the performance\n and could result in writing full the local hard disk\n depending on your trace settings.\n Trace should be switched off in live installations.";
      
      Frame   frame = new Frame("WN JavaPOS Trace WARNING");
      
      // Local listener that disposes the frame when the user closes it.
      class MyTraceFrameAdapter extends WindowAdapter
      {
        Frame f;
        
        public MyTraceFrameAdapter(Frame f)
        {
          this.f = f;
        }
        
        public void windowClosing( WindowEvent e )
        {
          f.dispose();
        }
      }
      
      frame.addWindowListener(new MyTraceFrameAdapter(frame));
      
      frame.add( new TextArea(text) );
      
      frame.pack();
      
      frame.show();
      
      Rectangle   r = frame.getBounds();
      Dimension   d = Toolkit.getDefaultToolkit().getScreenSize();
    
      // Moves the frame's centre to the screen's centre, e.g. a 400-wide frame at x 0 on a
      // 1024-wide screen goes to x 312; results below 1 are clamped to 1 so a frame larger than
      // the screen keeps its top-left corner visible.
      int x = r.x + d.width / 2 - r.width / 2;
      int y = r.y + d.height / 2 - r.height / 2;
    
      if ( x < 1 )
      {
        x = 1;
      }
      
      if ( y < 1 )
      {
        y = 1;
      }
      
      frame.setLocation(x, y);
      
    }
    catch ( Exception ignore )
    {
    }
  }
  
  private static boolean init()
  {
    // Lazy one-time load shared by all instances and by setTraceEnabled; a failure is latched, so
    // the properties are never re-read after an error.
    if ( initFailed )
    {
      return false;
    }
    
    if ( ! traceInitialized )
    {
      try
      {
        // getProfiles returns null when no profiles key exists; that still counts as initialised.
        profiles = getProfiles(getProperties());
        
        traceInitialized = true;
      }
      catch ( Exception e )
      {
        initFailed = true;
        
        verboseMsg("init failed: " + e.getMessage());
        
        return false;
      }
    }
    
    return true;
  }
  
  /**
   *  Print/write a tracing message for a given scope and category.
   *
   *  @param scope  TRACE message scope. Values are:<br>
   *<b> USER </b>  : trace for user<br>
   *<b> INTERNAL </b>  : trace for internals<br>
   *
   *  @param category  TRACE message category. Values are:<br>
   *<b> METHOD </b>  : Method with arguments<br>
   *<b> EVENT </b>  : Event with arguments<br>
   *<b> EXCEPTION </b>  : Exception<br>
   *<b> STATUS </b>  : Some status<br>
   *<b> INSTANCE </b>  : Information about an instance<br>
   *<b> DATABASE </b>  : Information related to database<br>
   *<b> SPECIAL </b>  : other as listed above.<br>
   *
   *  @param message
   */
  public synchronized void println( int scope, int category, String message )
  {
    try
    {
      // isOn also shows the warning window the first time it answers true.
      if ( ! isOn(scope, category) )
      {
        return;
      }
    
      // A request that the module's own profile does not pass can only reach this point through
      // the static-profile path of isOn.
      Profile profile_ = ((profile != null)
                          && (scope & profile.filterScope) != 0
                          && (category & profile.filterCategories) != 0) ? profile : staticProfile1;
      
      // Fields are emitted in configured order; for example, fields time,module:8,message with
      // separator " : " produce "001.234 : DC-POSP~ : text" at 1234 ms after start.
      Enumeration e =  profile_.outputFields.elements();
      
      StringBuffer   sb = new StringBuffer(200);
      OutputField   f;
      
      while ( e.hasMoreElements() )
      {
        // The separator goes before each field unless nothing has been appended yet, so an empty
        // first value such as an empty module name also suppresses the separator after it.
        if ( sb.length() > 0 )
        {
          sb.append(profile_.outputSeparator);
        }
        
        f = (OutputField) e.nextElement();
        
        switch ( f.type )
        {
        case TIME :
          sb.append(getTime());

          break;

          
        case SCOPE :
          sb.append(scope2string(scope));

          break;

          
        case CATEGORY :
          sb.append(category2string(category));

          break;

          
        case MODULE :
          // Width 0 writes the value as is; a positive width pads or cuts it through setLength.
          if ( f.width == 0 )
          {
            sb.append(module);
          }
          else
          {
            sb.append(setLength(module, f.width));
          }

          break;

          
        case THREAD :
          if ( f.width == 0 )
          {
            sb.append(getThreadName());
          }
          else
          {
            sb.append(setLength(getThreadName(), f.width));
          }

          break;

          
        case MESSAGE :
          if ( f.width == 0 )
          {
            sb.append(message);
          }
          else
          {
            sb.append(setLength(message, f.width));
          }

          break;
        }
      }
      
      sb.append("\n");
      
      // Flushing after every line makes each line reach the target before println returns, at the
      // cost of one flush per message.
      profile_.fileWriter.write(sb.toString());
      profile_.fileWriter.flush();
    }
    catch ( Exception t )
    {
      // A failed write disables this instance for good: both paths in isOn require prepared, so
      // later calls return at once. Other instances sharing the same profile writer are not
      // disabled by this.
      prepared = false;
      
      verboseMsg("println failed: " + t.getMessage());
      
      t.printStackTrace(System.err);
    }
  }
  
  /**
   *  Check whether a profile related to a given scope and category
   *was registered.
   *
   *  @param scope  Given scope
   *  @param category  Given category
   *@return  true if scope and category was in registered profile
   */
  public boolean isOn( int scope, int category )
  {
    // First path: the module's own profile, opened in the constructor, accepts the request when
    // its scope mask and its category mask each share at least one bit with the arguments.
    if ( (profile != null) && prepared
         && (scope & profile.filterScope) != 0
         && (category & profile.filterCategories) != 0 )
    {
      if ( ! frameWasShown )
      {
        showWarningFrame();
      }
      
      return true;
    }
    
    
    // Second path: only device controls switched on via setTraceEnabled, and only if the
    // constructor prepared them.
    if (controlIndex < 0) {
        // module is not a controlclass, so i'm finished.
        return false;
    }
    
    // if trace for this controlclass is not enabled, i'm finished.
    if (!controlTraceEnabled[controlIndex]) {
        return false;
    }
    
    if ( ! prepared )
    {
      return false;
    }

    // dynamically enabled control trace uses the static profile
    if ( staticProfile1 == null )
    {
      return false;
    }
    
    // Opens the static profile's writer on first use, so its banner appears only when a
    // runtime-enabled control first gets past the checks above; a failed open is latched inside
    // Profile and keeps this path closed.
    if ( ! staticProfile1.initialized && ! staticProfile1.init() )
    {
      return false;
    }

    // Same bitmask test as the first path, applied to the static profile's filters.
    if ( (scope & staticProfile1.filterScope) == 0 )
    {
      return false;
    }
    
    if ( (category & staticProfile1.filterCategories) == 0 )
    {
      return false;
    }
    
    if ( ! frameWasShown )
    {
      showWarningFrame();
    }
    
    return true;
  }
  
  public final String toString()
  {
    return "{" + module + "|" + profile + "|" + prepared + "}";
  }
  
  private static Properties getProperties()
        throws Exception
  {
    // Tries the first property file name and, on any exception, the second; an exception from the
    // second propagates to init, which marks the whole load failed.
    try {
        return PropertyFileReader.readProperties( "com.wn.retail.jpos.trace.properties" );
    }
    catch (Exception ignore) {
        return  PropertyFileReader.readProperties( "com.wn.retail.util.trace.properties" );
    }
  }
  
  private static Vector getProfiles( Properties p )
          throws Exception
  {
    Vector        v = new Vector();
    
    String        s = p.getProperty("profiles");
    
    // The static profile is built before the profiles key is checked, so it exists even when that
    // key is missing.
    staticProfile1 = getProfile(p, "profile_static");
    
    staticProfile1.filterModules = new Vector();
    
    // No profiles key returns null rather than an empty list; the constructor then treats every
    // non-control module as having no profile.
    if ( s == null )
    {
      return null;
    }
    
    // Names may be separated by spaces, commas or both, e.g. "p1, p2" gives p1 and p2; each name
    // is the key prefix for that profile's settings.
    StringTokenizer t = new StringTokenizer(s, " ,");
    
    while ( t.hasMoreTokens() )
    {
      v.addElement(getProfile(p, t.nextToken()));
    }
    
    // A key holding only separators yields no tokens, and that is treated as a failed load.
    if ( v.isEmpty() )
    {
      throw new Exception("no valid profile");
    }
    
    return v;
  }
  
  private static Profile getProfile( Properties p, String n )
  {
    // Each getter reads n.<suffix> and substitutes a default for a missing or empty value, so a
    // profile name with no keys at all still gives a complete profile.
    int        filterScope         = getFilterScope(p, n);
    int        filterCategories    = getFilterCategories(p, n);
    Vector     filterModules       = getFilterModules(p, n);
    String     outputTarget        = getOutputTarget(p, n);
    Vector     outputFields        = getOutputFields(p, n);
    String     outputSeparator     = getOutputSeparator(p, n);
    boolean    outputAppend        = getOutputAppend(p, n);
    
    return new Profile(n,
    filterScope, filterCategories, filterModules,
    outputTarget, outputFields, outputSeparator, outputAppend
    );
  }
  
  private static int getFilterScope( Properties p, String n )
  {
    int        a;
    String     key;
    String     tmp;
    StringTokenizer    t;
    
    key  = n + ".filter.scope";
    tmp  = p.getProperty(key);
    
    // Missing, empty or wholly unrecognised values fall back to ALL; e.g. "user" gives 0x0001,
    // "user,internal" gives 0x0003, and "foo" gives ALL after a verbose warning.
    if ( tmp == null )
    {
      a = ALL;
    }
    else if ( tmp.length() == 0 )
    {
      a = ALL;
      
      verboseMsg("property " + key + ": no value");
    }
    else
    {
      a = 0;
      
      t = new StringTokenizer(tmp, " ,");
      
      while ( t.hasMoreTokens() )
      {
        tmp = t.nextToken();
        
        if ( tmp.equals("user") )
        {
          a = a | USER;
        }
        else if ( tmp.equals("internal") )
        {
          a = a | INTERNAL;
        }
        else if ( tmp.equals("all") )
        {
          // OR-ing ALL sets every bit, so "all" overrides any other token in the list.
          a = a | ALL;
        }
        else
        {
          verboseMsg("property " + key + ": illegal value " + tmp);
        }
      }
      
      if ( a == 0 )
      {
        a = ALL;
      }
    }
    
    return a;
  }
  
  private static int getFilterCategories( Properties p, String n )
  {
    int        a;
    String     key;
    String     tmp;
    StringTokenizer    t;
    
    key  = n + ".filter.categories";
    tmp  = p.getProperty(key);
    
    if ( tmp == null )
    {
      a = ALL;
    }
    else if ( tmp.length() == 0 )
    {
      a = ALL;
      
      verboseMsg("property " + key + ": no value");
    }
    else
    {
      // Same scheme as the scope filter: each recognised word ORs in its category bit, e.g.
      // "method,event" gives 0x0003; unknown words are skipped, and a result of 0 becomes ALL.
      a = 0;
      
      t = new StringTokenizer(tmp, " ,");
      
      while ( t.hasMoreTokens() )
      {
        tmp = t.nextToken();
        
        if ( tmp.equals("method") )
        {
          a = a | METHOD;
        }
        else if ( tmp.equals("event") )
        {
          a = a | EVENT;
        }
        else if ( tmp.equals("exception") )
        {
          a = a | EXCEPTION;
        }
        else if ( tmp.equals("status") )
        {
          a = a | STATUS;
        }
        else if ( tmp.equals("instance") )
        {
          a = a | INSTANCE;
        }
        else if ( tmp.equals("database") )
        {
          a = a | DATABASE;
        }
        else if ( tmp.equals("special") )
        {
          a = a | SPECIAL;
        }
        else if ( tmp.equals("all") )
        {
          a = a | ALL;
        }
        else
        {
          verboseMsg("property " + key + ": illegal value " + tmp);
        }
      }
      
      if ( a == 0 )
      {
        a = ALL;
      }
    }
    
    return a;
  }
  
  private static Vector getFilterModules( Properties p, String n )
  {
    Vector        v;
    String     key;
    String     tmp;
    StringTokenizer    t;
    
    key  = n + ".filter.modules";
    tmp  = p.getProperty(key);
    
    // Null means no module restriction; the constructor treats it as matching every module.
    if ( tmp == null )
    {
      v = null;
    }
    else if ( tmp.length() == 0 )
    {
      v = null;
      
      verboseMsg("property " + key + ": no value");
    }
    else
    {
      v = new Vector();
      
      t = new StringTokenizer(tmp, " ,");
      
      while ( t.hasMoreElements() )
      {
        tmp = t.nextToken();
        
        // "all" anywhere in the list discards the names already collected and returns null, so
        // "DC-Scale,all" matches every module.
        if ( tmp.equals("all") )
        {
          return null;
        }
        
        v.addElement(tmp);
      }
    }
    
    return v;
  }
  
  private static String getOutputTarget( Properties p, String n )
  {
    String     key;
    String     tmp;
    
    key  = n + ".output.target";
    tmp  = p.getProperty(key);
    
    if ( tmp == null )
    {
      tmp = "stdout";
    }
    else if ( tmp.length() == 0 )
    {
      tmp = "stdout";
      
      verboseMsg("property " + key + ": no value");
    }
    else
    {
      tmp = tmp.trim();
    }
    
    return tmp;
  }
  
  private static Vector getOutputFields( Properties p, String n )
  {
    Vector        v;
    String     key;
    String     field;
    String     tmp;
    
    int        width;
    int        pos;
    StringTokenizer    t;
    
    key  = n + ".output.fields";
    tmp  = p.getProperty(key);
    
    if ( tmp == null )
    {
      v = null;
    }
    else if ( tmp.length() == 0 )
    {
      v = null;
      
      verboseMsg("property " + key + ": no value");
    }
    else
    {
      v = new Vector();
      
      t = new StringTokenizer(tmp, " ,");
      
      while ( t.hasMoreElements() )
      {
        tmp = t.nextToken();
        
        // A token is either a bare field name or name:width, e.g. "module:12" gives MODULE with
        // width 12 and "message" gives MESSAGE with width 0.
        pos = tmp.indexOf(':');
        
        if ( pos == -1 )
        {
          field    = tmp;
          width    = 0;
        }
        else
        {
          field = tmp.substring(0, pos);
          
          try {
            // A width that is not a number, or is negative, becomes 0, meaning no padding or
            // cutting.
            width = Integer.parseInt(tmp.substring(pos + 1));
          } catch(NumberFormatException e) {
            width = -1;
          }
          if ( width < 0 )
          {
            width = 0;
            
            verboseMsg("property " + key + ": illegal width " + tmp);
          }
        }
        
        // "all" abandons the list built so far; v is null afterwards, so the default set below is
        // used.
        if ( field.equals("all") )
        {
          v = null;
          
          break;
        }
        else if ( field.equals("time") )
        {
          v.addElement(new OutputField(TIME, width));
        }
        else if ( field.equals("scope") )
        {
          v.addElement(new OutputField(SCOPE, width));
        }
        else if ( field.equals("category") )
        {
          v.addElement(new OutputField(CATEGORY, width));
        }
        else if ( field.equals("module") )
        {
          v.addElement(new OutputField(MODULE, width));
        }
        else if ( field.equals("thread") )
        {
          v.addElement(new OutputField(THREAD, width));
        }
        else if ( field.equals("message") )
        {
          v.addElement(new OutputField(MESSAGE, width));
        }
        else
        {
          verboseMsg("property " + key + ": illegal value " + tmp);
        }
      }
    }
    
    // A missing, empty, "all" or wholly unrecognised list yields all six fields in fixed order,
    // each with width 0.
    if ( (v == null) || v.isEmpty() )
    {
      v = new Vector();
      
      v.addElement(new OutputField(TIME, 0));
      v.addElement(new OutputField(SCOPE, 0));
      v.addElement(new OutputField(CATEGORY, 0));
      v.addElement(new OutputField(MODULE, 0));
      v.addElement(new OutputField(THREAD, 0));
      v.addElement(new OutputField(MESSAGE, 0));
    }
    
    return v;
  }
  
  private static String getOutputSeparator( Properties p, String n )
  {
    String     key;
    String     tmp;
    
    key  = n + ".output.separator";
    tmp  = p.getProperty(key);
    
    if ( tmp == null )
    {
      tmp = " : ";
    }
    else if ( tmp.length() == 0 )
    {
      tmp = " : ";
      
      verboseMsg("property " + key + ": no value");
    }
    else
    {
      tmp = tmp.trim();
      
      // An unquoted value is trimmed, so " | " becomes "|"; wrapping it in quotes keeps the spaces
      // because the quotes are stripped only after trimming. A lone quote character, of length 1,
      // passes through unchanged.
      if ( tmp.startsWith("\"") && tmp.endsWith("\"") && (tmp.length() >= 2) )
      {
        tmp = tmp.substring(1, tmp.length() - 1);
      }
    }
    
    return tmp;
  }
  
  private static boolean getOutputAppend( Properties p, String n )
  {
    String     key;
    String     tmp;
    
    boolean    a;
    
    key  = n + ".output.append";
    tmp  = p.getProperty(key);
    
    if ( tmp == null )
    {
      a = true;
    }
    else if ( tmp.length() == 0 )
    {
      a = true;
      
      verboseMsg("property " + key + ": no value");
    }
    else if ( tmp.equals("false") || tmp.equals("no") )
    {
      a = false;
    }
    else if ( tmp.equals("true") || tmp.equals("yes") )
    {
      a = true;
    }
    else
    {
      a = true;
      
      verboseMsg("property " + key + ": illegal value " + tmp);
    }
    
    return a;
  }
  
  private static String scope2string( int scope )
  {
    // Matches exact values only, so a combined mask such as USER|INTERNAL (3) prints "???".
    switch ( scope )
    {
    case USER :
      return "USR";

      
    case INTERNAL :
      return "INT";
    }
    
    return "???";
  }
  
  private static String category2string( int category )
  {
    // Exact-value match like scope2string; any category value without a case, such as a
    // combination of bits, prints "??".
    switch ( category )
    {
    case METHOD :
      return "ME";

      
    case EVENT :
      return "EV";

      
    case EXCEPTION :
      return "EX";

      
    case STATUS :
      return "ST";

      
    case INSTANCE :
      return "IN";

      
    case SPECIAL :
      return "SP";
    }
    
    return "??";
  }
  
  private static String outputFieldType2string( OutputField f )
  {
    // Names printed on the FIELDS line of a profile's banner.
    switch ( f.type )
    {
    case TIME :
      return "TIME";

      
    case SCOPE :
      return "SCOPE";

      
    case CATEGORY :
      return "CATEGORY";

      
    case MODULE :
      return "MODULE";

      
    case THREAD :
      return "THREAD";

      
    case MESSAGE :
      return "MESSAGE";
    }
    
    return "???";
  }
  
  private static String getThreadName()
  {
    return Thread.currentThread().getName();
  }
  
  private static String getTime()
  {
    // The first call anywhere fixes the start, so the first trace line shows 000.000.
    if ( startTime == 0 )
    {
      startTime = System.currentTimeMillis();
    }
    
    // Elapsed milliseconds shown as seconds with three decimals; e.g. 1234 ms gives "001.234", and
    // 1234567 ms, too long for the mask, extends left to "1234.567".
    return formatString("&&&.&&&", (System.currentTimeMillis() - startTime), 3);
  }
  
  private static char[] formatStringBuffer = new char[40];
  
  /**
   * Fills a numeric mask with the digits of val, treating the last nk digits as the fractional
   * part. In the mask '&' takes a digit or pads with '0', '#' pads with a space, '%' pads with
   * '*', and any other character, such as ',' or '.', is copied as is. Synchronized because every
   * call shares the static buffer.
   */
  public static synchronized String formatString(String mask, long val, int nk)
  {
    String   str = Long.toString(val);
    int      valLen = str.length();
  
    // The mask is placed so its '.' lands at index 20 of the 40-char buffer (without a '.', the
    // mask ends just before index 20); integer digits fill leftward from 19 and fractional digits
    // rightward from 21, so the integer part, overflow included, must fit in 20 characters.
    int      mid = formatStringBuffer.length / 2;
  
    int      pos = mask.indexOf('.');
    if (pos<0) pos = mask.length();                                // no seperator in format mask
  
    mask.getChars(0, mask.length(), formatStringBuffer, mid-pos);
    int start = mid-pos;
    int stop  = start+mask.length();
    int vp = mid-1;
    // mp indexes the last integer digit of val's text; for val 1234 and nk 3 it is 0, pointing at
    // '1'.
    int mp = valLen-nk-1;
  
    while (true) {
      // Stops only when both the digits and the mask's left part are used up; e.g. "&&&.&&&" with
      // 1234 fills "001" on the left.
      if (mp < 0 && vp < start) {
        break;                                                    // done
      }
  
      // Digits left over once the mask's left part is exhausted are written in front of it, moving
      // start leftwards.
      if (vp<start) {                                             // value longer than mask: extend to the left
         formatStringBuffer[vp--] = str.charAt(mp--);
         start--;
         continue;
      }
  
      if (formatStringBuffer[vp]=='%') {
         formatStringBuffer[vp--] = (mp>=0) ? str.charAt(mp--) : '*';
         continue;
      }
  
      if (formatStringBuffer[vp]=='#') {
         formatStringBuffer[vp--] = (mp>=0) ? str.charAt(mp--) : ' ';
         continue;
      }
  
      if (formatStringBuffer[vp]=='&') {
         formatStringBuffer[vp--] = (mp>=0) ? str.charAt(mp--) : '0';
         continue;
      }
  
      // Literal characters such as ',' are skipped, so they stay even between padded positions:
      // "##&,&&&.&&&" with 16777216 and nk 3 gives " 16,777.216".
      --vp;
    }
  
    vp = mid+1;
    // mp indexes the first fractional digit, e.g. 1 for 1234 with nk 3, which fills the right part
    // with "234".
    mp = valLen-nk;
    while (vp < stop) {
      if (formatStringBuffer[vp]=='%') {
         formatStringBuffer[vp++] = (mp<valLen && mp>=0) ? str.charAt(mp++) : '*';
         continue;
      }
  
      if (formatStringBuffer[vp]=='#') {
         formatStringBuffer[vp++] = (mp<valLen && mp>=0) ? str.charAt(mp++) : ' ';
         continue;
      }
  
      if (formatStringBuffer[vp]=='&') {
         formatStringBuffer[vp++] = (mp<valLen && mp>=0) ? str.charAt(mp++) : '0';
        continue;
      }
      ++vp;
    }
  
    // Only the filled span is returned, widened on the left by any overflow digits.
    return new String(formatStringBuffer, start, stop-start);
  }
  
  /**
   * Pads s with blanks or cuts it to exactly length characters; a cut keeps length-1 characters
   * and marks the cut with '~', e.g. "DC-POSPrinter" at width 8 gives "DC-POSP~". println calls it
   * only with positive widths.
   */
  private static String setLength( String s, int length )
  {
    if ( s.length() < length )
    {
      int l = length - s.length();
      
      // Doubles until long enough, e.g. a 50-char pad grows blanks from 20 to 40 to 80 characters.
      while ( l > blanks.length() )
      {
        blanks += blanks;
      }
      
      return s + blanks.substring(0, l);
    }
    else if ( s.length() > length )
    {
      return s.substring(0, length - 1) + "~";
    }
    
    return s;
  }
  
  private static void verboseMsg( String a )
  {
    if ( debug )
    {
      System.out.println("WNJavaPOS-Trace: " + a);
    }
  }
  
  /**
   * Settings of one named profile plus its lazily opened writer; many Trace instances may share
   * one profile and then all write through the same FileWriter.
   */
  static class Profile
  {
    String        name;
    
    int        filterScope;
    int        filterCategories;
    Vector     filterModules;
    String     outputTarget;
    Vector     outputFields;
    String     outputSeparator;
    boolean    outputAppend;
    
    /**
     * initialized and initFailed latch the outcome of init: a failed open is never retried, and a
     * successful one is not repeated.
     */
    boolean    initialized;
    boolean    initFailed;
    FileWriter fileWriter;
    
    Profile( String name, int filterScope, int filterCategories, Vector filterModules,
          String outputTarget, Vector outputFields, String outputSeparator, boolean outputAppend )
    {
      this.name            = name;
      this.filterScope     = filterScope;
      this.filterCategories    = filterCategories;
      this.filterModules   = filterModules;
      this.outputTarget    = outputTarget;
      this.outputFields    = outputFields;
      this.outputSeparator    = outputSeparator;
      this.outputAppend    = outputAppend;
      
      initialized  = false;
      initFailed   = false;
      fileWriter   = null;
    }
    
    /**
     * Opens the output, writes a banner with the date, the field names and getSystemInfo, and
     * flushes it; returns false on any failure.
     */
    boolean init()
    {
      if ( initFailed )
      {
        return false;
      }
      
      if ( ! initialized )
      {
        try
        {
          // "stdout" and "stderr" wrap the process's standard descriptors; any other value is a
          // file path, truncated or appended according to outputAppend.
          if ( outputTarget.equals("stdout") )
          {
            fileWriter = new FileWriter(FileDescriptor.out);
          }
          else if(outputTarget.equals("stderr") )
          {
            fileWriter = new FileWriter(FileDescriptor.err);
          }
          else
          {
            fileWriter = new FileWriter(outputTarget, outputAppend);
          }
          
          String    a   = DateFormat.getDateTimeInstance().format(new Date());
          
          fileWriter.write("\n\nTRACE STARTED AT " + a + "\n\nFIELDS: ");
          
          Enumeration e;
          
          e = outputFields.elements();
          
          while ( e.hasMoreElements() )
          {
            fileWriter.write(outputFieldType2string((OutputField) e.nextElement()) + " ");
          }
          
          fileWriter.write("\nSYSTEM-INFO:\n" + getSystemInfo() + "\n");
          
          
          
          fileWriter.write("\n\n");
          fileWriter.flush();
          
          
          
          // Set only after the banner is written, so an exception midway marks the profile failed
          // rather than half-ready.
          initialized = true;
        }
        catch ( Exception e )
        {
          initFailed = true;
          
          verboseMsg("init of profile " + name + "failed: " + e.getMessage());
          
          return false;
        }
      }
      
      return true;
    }
    
    public final String toString()
    {
      return "{" + name + "|" + Integer.toHexString(filterScope) + "|" + Integer.toHexString(filterCategories) + "|" + filterModules + "|" + outputTarget + "|" + outputFields + "|" + outputSeparator + "|" + outputAppend + "}";
    }
  }
  
  /**
   * One configured output column: type is one of the field codes, and width 0 means unpadded.
   */
  static class OutputField
  {
    int   type, width;
    
    OutputField( int type, int width )
    {
      this.type     = type;
      this.width    = width;
    }
    
    public final String toString()
    {
      return "{" + type + "|" + width + "}";
    }
  }
  
  // Useful for WYDIWYG test.
  public static void main( String argv[] )
  {
    if ( (argv.length < 4) || ! argv[0].equals("format") )
    {
      Trace      t = new Trace();
      
      System.out.println("ERROR calling main");
      System.out.println("  call java " + t.getClass().getName() + " format <mask> <value> <nk>");
      System.exit(1);
    }
    
    String str;
    String mask;
    long   val;
    int nk;
    
    mask   = argv[1];
    
    System.out.println("argv[1] ='" + argv[1] + "', argv[2] ='" + argv[2] + "', argv[3] ='" + argv[3]);
    
    try
    {
      // A non-numeric value or nk prints a message instead of a result.
      val    = Long.valueOf(argv[2]).longValue();
      nk     = Integer.valueOf(argv[3]).intValue();
      
      System.out.println("format: mask=" + mask + ", val =" + val + ", nk=" + nk);
      
      str = formatString(mask, val, nk);
      
      System.out.println("formatString returns: '" + str + "'");
    }
    catch ( NumberFormatException e )
    {
      System.out.println("NumberFormatException...");
    }
  }
  
  /**
   * Collects JVM, class path, native library path, OS, user and memory details as text for a
   * profile banner; a SecurityException stops the collection and returns whatever was gathered so
   * far.
   */
  public static String getSystemInfo()
  {
    StringBuffer    p = new StringBuffer();
    
    try
    {
      p.append("\nJavaVM vendor  :" + System.getProperty("java.vm.vendor", "unknown"));
      p.append("\nJavaVM version :" + System.getProperty("java.vm.version", "unknown"));
      p.append("\nJavaVM info    :" + System.getProperty("java.vm.info", "unknown"));
      p.append("\nJava   version :" + System.getProperty("java.version", "unknown"));
      
      String        cp = System.getProperty("java.class.path", "unknown");
      // Each path entry goes on its own indented line, split by the platform's path separator.
      StringTokenizer t  = new StringTokenizer(cp, File.pathSeparator);
      
      p.append("\n");
      p.append("\nJava CLASS path:");
      
      while ( t.hasMoreTokens() )
      {
        p.append("\n      " + t.nextToken());
      }
      
      p.append("\n");
    
      String        cp2 = System.getProperty("java.library.path", "unknown");
    
      StringTokenizer t2 = new StringTokenizer(cp2, File.pathSeparator);
      
      p.append("\nJava native lib path :");
    
      while (t2.hasMoreTokens()) {
           p.append("\n      "+t2.nextToken());
      }
     
      p.append("\n");
      
      p.append("\nOS              :" + System.getProperty("os.name", "unknown"));
      p.append("\nOS version      :" + System.getProperty("os.version", "unknown"));
      p.append("\nOS architecture :" + System.getProperty("os.arch", "unknown"));
      p.append("\nUser name       :" + System.getProperty("user.name", "unknown"));
      p.append("\nUser language   :" + System.getProperty("user.language", "unknown"));
      p.append("\nUser region     :" + System.getProperty("user.region", "unknown"));
      p.append("\nCurrent dir.    :" + System.getProperty("user.dir", "unknown"));
      
      long totalMem = Runtime.getRuntime().totalMemory();
      // Byte counts formatted with nk 3 read as thousands, so the "KB" figure is bytes divided by
      // 1000, e.g. 16777216 bytes shows as " 16,777.216".
      p.append("\nTotal memory     :" + formatString("##&,&&&.&&&", totalMem, 3) + " KB");
      
      long freeMem = Runtime.getRuntime().freeMemory();
      p.append("\nFree memory      :" + formatString("##&,&&&.&&&", freeMem,  3) + " KB");
      
      p.append("\nUsed memory      :" + formatString("##&,&&&.&&&", totalMem - freeMem, 3) + " KB");

      // Requested after the memory figures are read, so it does not affect the values printed.
      System.gc();

      p.append("\n");
    }
    catch ( SecurityException  ignore ) { }
    
    return p.toString();
  }
}
