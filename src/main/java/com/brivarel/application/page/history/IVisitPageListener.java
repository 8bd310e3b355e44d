/*
 * Stack contract for page history: push adds a page and pop takes back the newest.
 */
package com.brivarel.application.page.history;

import com.brivarel.application.page.Page;

public interface IVisitPageListener {
  public Page pop();
  public int push(Page page);
}
