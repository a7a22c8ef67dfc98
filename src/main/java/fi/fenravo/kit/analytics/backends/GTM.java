package fi.fenravo.kit.analytics.backends;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;

import fi.fenravo.kit.analytics.Backend;
import fi.fenravo.kit.analytics.Engine;
import fi.fenravo.kit.analytics.events.AdView;
import fi.fenravo.kit.analytics.events.ArticleView;
import fi.fenravo.kit.analytics.events.ContentView;
import fi.fenravo.kit.analytics.events.CustomContentView;
import fi.fenravo.kit.analytics.events.Event;
import fi.fenravo.kit.analytics.events.GTMCustomEvent;
import fi.fenravo.kit.analytics.events.OtherContentView;
import fi.fenravo.kit.analytics.events.SectionView;
import fi.fenravo.kit.analytics.events.VideoView;
import fi.fenravo.kit.util.AppUtils;
import fi.fenravo.kit.util.PropertiesUtils;

import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * Backend for Google Tag Manager. The properties to open the correct GTM container (GTM ID, domain for
 * page URLs etc.) are read from gtm-analytics.properties file in assets.
 * <p>
 * The default container resource is given to the constructor.
 */
public class GTM extends BackendBase implements Backend {

  /**
   * Mirrors the engine-wide debug switch, so verbose GTM logging follows the same build setting as
   * the rest of the analytics engine.
   */
  private static final boolean DEBUG = Engine.DEBUG;

  /** Logcat tag. **/
  private static final String TAG = "KIT.GoogleTagManager";

  /** GTM ID used for requesting the correct configuration from Google. **/
  private static String containerId;

  /** Domain for adding paths to URLs. **/
  private static String domain;

  /**
   * Stays null when the ANDROID_ID lookup in initialize() throws; setCommonData() then pushes that
   * null as mobid whenever device ids are allowed.
   */
  private static String deviceID;

  private static String userAgent;

  /**
   * Static and created once in initTagManager(), so every GTM instance in the process shares one
   * TagManager and one data layer.
   */
  private static TagManager tagManager;

  /**
   * Raw resource holding the bundled container, used when no saved or network container is
   * available.
   */
  private final int defaultResource;

  /** Prefix read from props. **/
  private String sectionPrefix;

  /** Suffix read from props. **/
  private String sectionSuffix;

  /** When set, the category id consists of the prefix (and suffix) only. **/
  private boolean useOnlyPrefix;

  /**
   * Creates Backend with default properties file.
   *
   * @param defaultResource Resource containing the default GTM container
   */
  public GTM(int defaultResource) {
    this.defaultResource = defaultResource;
  }

  /**
   * Creates custom property file and GTM resource. Other methods are same as those in default setup.
   *
   * @param defaultResource Resource containing the default GTM container
   * @param propertiesFileName Properties file for container to be opened, must be in assets
   */
  public GTM(int defaultResource, String propertiesFileName) {
    super(propertiesFileName);
    this.defaultResource = defaultResource;
  }

  /** {@inheritDoc} */
  @Override
  public void initialize(Context aContext) throws BackEndInitializationException {
    // A constructor-supplied file name wins; otherwise the default asset name is read.
    Properties props = PropertiesUtils.readProperties(propertiesFileName != null ? propertiesFileName :
        "gtm-analytics.properties", aContext);
    if (props == null) {
      throw new BackEndInitializationException(
          "Could not read assets/gtm-analytics.properties");
    }
    // These static fields are overwritten by each initialize() call, so the last initialized
    // instance decides the container and domain for all instances.
    containerId = props.getProperty("containerId");
    if (containerId == null) {
      throw new BackEndInitializationException(
          "containerId not set in assets/gtm-analytics.properties");
    }
    domain = props.getProperty("domain");
    if (domain == null) {
      throw new BackEndInitializationException(
          "domain not set in assets/gtm-analytics.properties");
    }
    try {
      deviceID = Settings.Secure.getString(aContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    } catch (Exception e) {
      Log.e(TAG, "Cannot set deviceID", e);
    }
    String useragent = props.getProperty("user-agent.appname");
    if (useragent == null) {
      throw new BackEndInitializationException(
          "user-agent.appname not set in assets/gtm-analytics.properties");
    }
    userAgent = AppUtils.constructAnalyticsUserAgent(aContext, useragent);

    sectionPrefix = props.getProperty("section.prefix");
    sectionSuffix = props.getProperty("section.suffix");
    // A missing key defaults to "false"; anything other than a case-insensitive "true" also leaves
    // the flag off.
    useOnlyPrefix = Boolean.parseBoolean(props.getProperty("use.only.prefix", "false").toLowerCase());
    if (DEBUG) {
      Log.d(TAG, "initialize() containerId: " + containerId + ", domain: " + domain);
    }
  }

  /** {@inheritDoc} */
  @Override
  public void sendData(Context aContext, Event aData, String aLoginId, Engine.LoginType aLoginType,
                       final boolean aDeviceIdAllowed, final String md5ShogunId) throws Exception {
    if (DEBUG) {
      if (aData instanceof ArticleView) {
        ArticleView av = (ArticleView) aData;
        Log.d(TAG, String
            .format("sendData(%s) ID:%s TITLE:%s PARAMS:%s", av.getClass().getSimpleName(),
                av.getId(), av.getCustomTitle(), av.getCustomParameters().toString()));
        Log.d(TAG, "sendData(GTM) " + av.getGTMString());
      } else {
        Log.d(TAG, "sendData() " + aData);
      }
    }
    // Stored before any push so that setCommonData() in this same call already honours the current
    // consent.
    setDeviceIdAllowed(aDeviceIdAllowed);

    // Called on every send; it only does work the first time, when tagManager is still null.
    initTagManager(aContext);

    if (tagManager != null) {
      // Ad data is not sent to GTM.
      if (!(aData instanceof AdView)) {
        if (aData instanceof ContentView) {
          ContentView cv = (ContentView) aData;
          // Only the Appear phase of a content view becomes a GTM screen view, and views flagged
          // to ignore GTM are skipped entirely.
          if ((cv.getEventType() == ContentView.ViewEventType.Appear) && !cv.isIgnoreGTM()) {
            sendContentView(aContext, cv, aLoginId, aLoginType, md5ShogunId);
          }
        } else if (aData instanceof GTMCustomEvent) {
          sendGTMCustomEvent(aContext, (GTMCustomEvent) aData);
        }
      }
    } else {
      Log.d(TAG, "trackEvent: EasyTracker is null");
    }
  }

  /**
   * Sends a non-page related event to GTM.
   *
   * @param aContext Android context
   * @param aMSEvent Marketing specific event object
   */
  private void sendGTMCustomEvent(Context aContext, GTMCustomEvent aMSEvent) {
    // Common data first: it also blanks every page and event field, so pushing it after the
    // specific fields would wipe them.
    setCommonData(aContext);
    tagManager.getDataLayer().push("eventCategory", aMSEvent.getCategory());
    tagManager.getDataLayer().push("eventAction", aMSEvent.getAction());
    // With no label the field keeps the empty value set by setCommonData() instead of a label from
    // an earlier event.
    if (aMSEvent.getLabel() != null) {
      tagManager.getDataLayer().push("eventLabel", aMSEvent.getLabel());
    }
    Log.d(TAG, tagManager.getDataLayer().toString());
    // The event name falls back to "eventinfo" when none is given; pushing the event is what fires
    // the tags, so it must come after all field pushes.
    tagManager.getDataLayer().pushEvent(aMSEvent.getEvent() != null ?
            aMSEvent.getEvent() :
            "eventinfo",
        new HashMap<>());
  }

  /**
   * Sends an event which triggers a ContentView of the DL. The aim here is to fill all the
   * specific properties of the GTM data layer, which are required by marketing.
   *
   * @param aContext Android context
   * @param aViewEvent Event object containing the data for the DL
   * @param aLoginId The data is not used by GTM
   * @param aLoginType The data is not used by GTM
   * @param md5ShogunId The data is not used by GTM
   */
  private void sendContentView(Context aContext, ContentView aViewEvent, String aLoginId,
                               Engine.LoginType aLoginType, String md5ShogunId) {

    // The title is built before the data layer is touched; it is pushed as screenName at the end.
    String title = constructTitle(aViewEvent);
    if (DEBUG) {
      Log.v(TAG, "openScreen: " + title);
    }

    setCommonData(aContext);

    if (aViewEvent instanceof ArticleView) {
      ArticleView checkedEvent = (ArticleView) aViewEvent;
      tagManager.getDataLayer().push("page.pageinfo.pageid", checkedEvent.getId());
      // Boxed to Long so the data layer receives a number rather than a string.
      tagManager.getDataLayer()
          .push("page.pageinfo.publisheddate", Long.valueOf(checkedEvent.getPublishedDate()));
      tagManager.getDataLayer().push("page.pageinfo.pagename", checkedEvent.getTitle());
      tagManager.getDataLayer().push("page.pageinfo.author", checkedEvent.getAuthor());
      tagManager.getDataLayer().push("page.category.categoryid", constructCategoryId(aViewEvent));
      tagManager.getDataLayer()
          .push("page.category.fullcategory", constructFullCategory(aViewEvent));
      tagManager.getDataLayer().push("page.pageinfo.themetags", checkedEvent.getTags());
      tagManager.getDataLayer().push("page.category.pagetype", "Article");
      tagManager.getDataLayer().push("page.pageinfo.source",
          (aViewEvent.getActionRef() != null) && aViewEvent.getActionRef().isSource() ?
              aViewEvent.getActionRef().getValue() : "");
      tagManager.getDataLayer().push("page.pageinfo.pageurl", constructUrl(aViewEvent, domain));
    } else {
      tagManager.getDataLayer().push("page.pageinfo.pagename", getPageName(aViewEvent));
      // Non-article views send the category fields only when the event asks for them; otherwise
      // they stay blank from setCommonData().
      if (aViewEvent.isSendCategoryId()) {
        tagManager.getDataLayer().push("page.category.categoryid", constructCategoryId(aViewEvent));
      }
      if (aViewEvent.isSendFullCategory()) {
        tagManager.getDataLayer()
            .push("page.category.fullcategory", constructFullCategory(aViewEvent));
      }
      tagManager.getDataLayer().push("page.category.pagetype", getPageType(aViewEvent));
      tagManager.getDataLayer().push("page.pageinfo.source",
          (aViewEvent.getActionRef() != null) && aViewEvent.getActionRef().isSource() ?
              aViewEvent.getActionRef().getValue() : "");
      tagManager.getDataLayer().push("page.pageinfo.pageurl", constructUrl(aViewEvent, domain));
    }

    // Pushed last, just before the openScreen event, so the tags see the complete page state.
    tagManager.getDataLayer().push("screenName", title);
    Log.d(TAG, tagManager.getDataLayer().toString());
    tagManager.getDataLayer().pushEvent("openScreen", new HashMap<>());
  }

  /**
   * Constructs hierarchy based title. If the event has a custom title, it is used instead of
   * the hierarchy. Article titles are prepended to the section title.
   *
   * @param aViewEvent Object containing either the name of the page (article title) or hierarchy
   * @return Name of open screen as string
   */
  protected String constructTitle(Event aViewEvent) {
    String title = "";
    if (aViewEvent instanceof ContentView) {
      ContentView checkedEvent = (ContentView) aViewEvent;
      if (checkedEvent instanceof CustomContentView) {
        CustomContentView castVersion = (CustomContentView) checkedEvent;
        // Custom views build their own title from the domain and bypass the hierarchy logic.
        title = castVersion.constructTitle(domain);
      } else {
        String[] hierarchy;
        // A custom title replaces the whole hierarchy as a single entry.
        if (checkedEvent.getCustomTitle() != null) {
          hierarchy = new String[1];
          hierarchy[0] = checkedEvent.getCustomTitle();
        } else {
          hierarchy = checkedEvent.getSectionHierarchy();
        }
        title = constructSectionTitle(hierarchy);
        if (aViewEvent instanceof ArticleView) {
          // Articles get their own title in front, e.g. "Headline - kotimaa - uutiset".
          title = checkedEvent.getTitle() + " - " + title;
        }
      }
    }
    return title;
  }

  /**
   * Constructs a GTM compatible title with sections separated by " - ", deepest section first.
   *
   * @param aHierarchy Hierarchy as a set of strings
   * @return Title as string
   */
  private String constructSectionTitle(String[] aHierarchy) {
    String title = "";
    if (aHierarchy != null) {
      for (String s : aHierarchy) {
        // Each entry is prepended, which reverses the order: {"uutiset", "kotimaa"} becomes
        // "kotimaa - uutiset". Null or empty hierarchy gives "".
        title = s + ((!title.equals("") ? " - " + title : ""));
      }
    }
    return title;
  }

  /**
   * Pushes the data common to all events and clears the remaining data layer fields.
   *
   * @param aContext Android context
   */
  private void setCommonData(Context aContext) {
    // Any orientation other than portrait, including undefined, is reported as "Landscape".
    boolean isPortrait =
        (aContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

    tagManager.getDataLayer().push("page.pageinfo.domain", domain);
    tagManager.getDataLayer()
        .push("page.pageinfo.orientation", isPortrait ? "Portrait" : "Landscape");
    tagManager.getDataLayer().push("page.pageinfo.useragent", userAgent);

    // Without consent an empty mobid is pushed rather than skipping the key, so an id from an
    // earlier allowed send does not linger in the data layer.
    if (deviceIdAllowed) {
      tagManager.getDataLayer().push("user.profile.profileinfo.mobid", deviceID);
    } else {
      tagManager.getDataLayer().push("user.profile.profileinfo.mobid", "");
    }
    // The data layer keeps values between pushes, so every field one event type sets must be
    // blanked here or it would leak into the next event of another type.
    tagManager.getDataLayer().push("page.pageinfo.pageid", "");
    tagManager.getDataLayer().push("page.pageinfo.publisheddate", "");
    tagManager.getDataLayer().push("page.pageinfo.pagename", "");
    tagManager.getDataLayer().push("page.pageinfo.author", "");
    tagManager.getDataLayer().push("page.category.categoryid", "");
    tagManager.getDataLayer().push("page.category.fullcategory", "");
    tagManager.getDataLayer().push("page.pageinfo.themetags", "");
    tagManager.getDataLayer().push("page.category.pagetype", "");
    tagManager.getDataLayer().push("page.pageinfo.source", "");
    tagManager.getDataLayer().push("page.pageinfo.pageurl", "");
    tagManager.getDataLayer().push("screenName", "");
    tagManager.getDataLayer().push("eventCategory", "");
    tagManager.getDataLayer().push("eventAction", "");
    tagManager.getDataLayer().push("eventLabel", "");
  }

  /**
   * Page name is the deepest entry of the section hierarchy, or the page name of an
   * OtherContentView.
   *
   * @param aViewEvent From which resources are read
   * @return Page name, "Other" or an empty string
   */
  private String getPageName(ContentView aViewEvent) {
    String pagename;
    if (aViewEvent instanceof OtherContentView) {
      // OtherContentView uses its explicit page name, defaulting to "Other".
      pagename = aViewEvent.getPageName() != null ? aViewEvent.getPageName() : "Other";
    } else {
      if ((aViewEvent.getSectionHierarchy() != null) && (aViewEvent.getSectionHierarchy().length > 0)) {
        // The last hierarchy entry is the deepest section, e.g. "kotimaa" for {"uutiset",
        // "kotimaa"}.
        pagename = aViewEvent.getSectionHierarchy()[aViewEvent.getSectionHierarchy().length - 1];
      }
      else {
        pagename = "";
      }
    }
    return pagename;
  }

  /**
   * Section views are declared as front pages; other views use their own page type.
   *
   * @param aViewEvent To be used for page type construction
   * @return Page type such as "Frontpage" or "Section frontpage"
   */
  private String getPageType(ContentView aViewEvent) {
    String pagetype;
    if (aViewEvent instanceof SectionView) {
      SectionView sv = (SectionView) aViewEvent;
      // Section views ignore getPageType(); the front-page flag alone decides between the two
      // labels.
      pagetype = sv.isFrontPage() ? "Frontpage" : "Section frontpage";
    } else {
      pagetype = aViewEvent.getPageType() != null ? aViewEvent.getPageType() : "Other";
    }
    return pagetype;
  }

  /**
   * Builds the category id from the hierarchy root, optionally prefixed and suffixed.
   *
   * @param aViewEvent Data used for writing
   * @return Category id as string (e.g. jymyuutiset)
   */
  private String constructCategoryId(ContentView aViewEvent) {
    // Prefix plus the hierarchy root, "other" for OtherContentView, or nothing when useOnlyPrefix
    // is set. Example: prefix "is", hierarchy {"Kotimaa", "Politiikka"} gives "iskotimaa"; with
    // useOnlyPrefix it gives "is".
    String categoryID =
        (sectionPrefix != null ? sectionPrefix : "") + (useOnlyPrefix ? "" : ((aViewEvent instanceof OtherContentView) ? "other" :
            ((aViewEvent.getSectionHierarchy() != null) &&
                (aViewEvent.getSectionHierarchy().length > 0) ?
                aViewEvent.getSectionHierarchy()[0] : "")));
    // The suffix is appended before tidying, so it is lowercased and stripped like the rest.
    if (sectionSuffix != null) {
      categoryID = categoryID + sectionSuffix;
    }
    categoryID = tidySectionName(categoryID);
    return categoryID;
  }

  /**
   * Also requested by Marketing.
   *
   * @param aViewEvent Hierarchy used
   * @return Full category as string (e.g. /uutiset/kotimaa/)
   */
  private String constructFullCategory(ContentView aViewEvent) {
    String category;
    if (aViewEvent instanceof OtherContentView) {
      category = "/other/";
    } else {
      // A present full category is tidied; absence falls back to the same "/other/" used by
      // OtherContentView.
      category = aViewEvent.getFullCategory() != null ? tidySectionName(aViewEvent.getFullCategory()) :
          "/other/";
    }
    return category;
  }

  /**
   * Lowercases the name, replaces Scandinavian letters and strips spaces, dashes and ampersands.
   *
   * @param aSectionName To be cleaned (converted) before send to GTM
   * @return Cleaned name
   */
  private String tidySectionName(String aSectionName) {
    // Lowercasing comes first so that only lowercase Scandinavian letters need replacing. Example:
    // "Koti & Työ" becomes "kotityo". Slashes are kept, so "/uutiset/kotimaa/" passes through as
    // is.
    String tidied = aSectionName.toLowerCase();
    tidied = tidied.replace("ä", "a");
    tidied = tidied.replace("å", "a");
    tidied = tidied.replace("ö", "o");
    tidied = tidied.replace(" ", "");
    tidied = tidied.replace("-", "");
    tidied = tidied.replace("&", "");
    return tidied;
  }

  /**
   * Construct url for an event.
   *
   * @param aPageEvent Object containing data for the URL. The base of the data here is similar as
   * that used for creating DL data.
   * @param aDomain Domain added to the beginning of the URL
   * @return URL as a string (such as http://domain/seksit/artikkeli/123)
   */
  @Override
  protected String constructUrl(Event aPageEvent, String aDomain) {
    String url = "";
    if (aPageEvent instanceof ArticleView) {
      ArticleView avEvent = (ArticleView) aPageEvent;
      String sectionUrl = constructSectionUrl(avEvent.getSectionHierarchy(), aDomain);
      // The ref query is added whenever an action ref exists, even when it is not a source ref
      // (the source field in the data layer is stricter).
      url = sectionUrl + "/artikkeli/" + avEvent.getId() +
          ((avEvent.getActionRef() != null) ? "?ref=" + avEvent.getActionRef().getValue() : "");
    } else if (aPageEvent instanceof VideoView) {
      VideoView vvEvent = (VideoView) aPageEvent;
      String sectionUrl = constructSectionUrl(vvEvent.getSectionHierarchy(), aDomain);
      url = sectionUrl +
          ((sectionUrl.endsWith("/")) ? "" : "/") + "video/" + vvEvent.getId() +
          ((vvEvent.getActionRef() != null) ? "?ref=" + vvEvent.getActionRef().getValue() : "");
    } else if (aPageEvent instanceof CustomContentView) {
      CustomContentView castVersion = (CustomContentView) aPageEvent;
      url = castVersion.constructUrl(aDomain);
    } else if (aPageEvent instanceof ContentView) {
      ContentView cv = (ContentView) aPageEvent;
      // An explicit page URL is used verbatim, without the domain or a ref parameter.
      if (cv.getPageUrl() != null) {
        url = cv.getPageUrl();
      } else {
        String sectionUrl = constructSectionUrl(cv.getSectionHierarchy(), aDomain);
        url = sectionUrl +
            ((cv.getActionRef() != null) ? "?ref=" + cv.getActionRef().getValue() : "");
      }
    }
    return url;
  }

  /**
   * Helper for fetching URL of a given section hierarchy.
   *
   * @param aHierarchy Data for the URL
   * @param aDomain See URL functions for domain
   * @return Section URL (e.g. http://domain/seksit), or http://domain/ without hierarchy
   */
  private String constructSectionUrl(String[] aHierarchy, String aDomain) {
    String sectionpage = "http://" + aDomain;
    if ((aHierarchy == null) || (aHierarchy.length == 0)) {
      sectionpage += "/";
    } else {
      for (String s : aHierarchy) {
        sectionpage += "/" + s;
      }
    }
    return sectionpage;
  }

  /**
   * Initiates TagManager by loading the container and starting it.
   *
   * @param aContext Android context
   */
  public synchronized void initTagManager(Context aContext) {
    // Synchronized with the null check so concurrent sends create and load the shared TagManager
    // only once.
    try {
      if (tagManager == null) {
        Log.v(TAG, "initTagManager");
        tagManager = TagManager.getInstance(aContext);
        if (DEBUG) {
          tagManager.setVerboseLoggingEnabled(true);
        }
        Log.v(TAG, "tagManager.setVerboseLoggingEnabled( " + DEBUG);

        // Prefers a saved or network container, falling back to defaultResource.
        PendingResult<ContainerHolder> pending =
            tagManager.loadContainerPreferNonDefault(containerId, defaultResource);

        // The onResult method will be called as soon as one of the following
        // happens:
        //   1. a saved container is loaded
        //   2. if there is no saved container, a network container is loaded
        //   3. the 2-second timeout occurs
        ResultCallback<ContainerHolder> callback = new ResultCallback<ContainerHolder>() {
          @Override
          public void onResult(ContainerHolder containerHolder) {
            try {
              if (DEBUG) {
                Log.v(TAG, "Starting GTM fetch");
              }
              // The holder is stored even on failure, so getContainerHolder() returns the latest
              // result whatever its status.
              ContainerHolderSingleton.setContainerHolder(containerHolder);
              Container container = containerHolder.getContainer();
              if (!containerHolder.getStatus().isSuccess()) {
                Log.e(TAG, "failure loading GTM container");
              } else {
                ContainerHolderSingleton.setContainerHolder(containerHolder);
                ContainerLoadedCallback.registerCallbacksForContainer(container);
                containerHolder.setContainerAvailableListener(new ContainerLoadedCallback());
                if (DEBUG) {
                  Log.v(TAG, "GTM loaded");
                }
                // Tries to fetch new container, but this does not affect getting the current
                // container.
                ContainerHolderSingleton.getContainerHolder().refresh();
              }
            } catch (Exception e) {
              e.printStackTrace();
              Log.e(TAG, e.getMessage());
            }
          }
        };
        // The callback fires after at most 2 seconds even if no non-default container has arrived.
        pending.setResultCallback(callback, 2, TimeUnit.SECONDS);
      }
    } catch (Exception ex) {
      // Failures are only logged; tagManager may then be left set or null, and sendData() checks
      // for null before sending.
      ex.printStackTrace();
      Log.e(TAG, ex.getMessage());
    }
  }

  /**
   * Process-wide holder for the last loaded ContainerHolder, shared through a static field.
   */
  public static class ContainerHolderSingleton {

    private static ContainerHolder containerHolder;

    /**
     * A private Constructor prevents any other class from instantiating.
     */
    private ContainerHolderSingleton() {
    }

    public static ContainerHolder getContainerHolder() {
      return containerHolder;
    }

    public static void setContainerHolder(ContainerHolder c) {
      containerHolder = c;
    }

  }

  /**
   * Called when a new container is available.
   */
  private static class ContainerLoadedCallback implements ContainerHolder.ContainerAvailableListener {

    /**
     * Intentionally empty; a refresh is only requested once, from onResult().
     */
    @Override
    public void onContainerAvailable(ContainerHolder containerHolder, String container) {
      // Refreshing is left to the caller's onResult().
    }

    /**
     * Hook for registering callbacks for the container. Currently does nothing.
     *
     * @param container Not used
     */
    public static void registerCallbacksForContainer(Container container) {
    }
  }
}
