select distinct extract(year from mdate)::int as myear, extract(month from mdate)::int as mmonth
from mobilesqmreading
order by myear, mmonth
